// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// A tier + mineable-tag tool: fast and dropping on its mineable blocks, except those its tier is too weak for.
public class DiggerItem extends Item {
    private final TagKey<Block> mineable;
    private final TagKey<Block> incorrectForTier;
    private final float speed;

    public DiggerItem(TagKey<Block> mineable, TagKey<Block> incorrectForTier, float speed, Properties properties) {
        super(properties);
        this.mineable = mineable;
        this.incorrectForTier = incorrectForTier;
        this.speed = speed;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(mineable) ? speed : 1.0F; }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.is(mineable) && !state.is(incorrectForTier); }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.isClientSide && state.getDestroySpeed(level, pos) != 0.0F) stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        return true;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { stack.hurtAndBreak(2, attacker, EquipmentSlot.MAINHAND); }
}
