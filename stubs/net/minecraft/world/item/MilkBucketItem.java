// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.EffectCures;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Properties properties) { super(properties); }

    // Clears only the effects that milk cures; the drinker keeps an empty bucket.
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) entity.removeEffectsCuredBy(EffectCures.MILK);
        if (entity instanceof Player player && player.hasInfiniteMaterials()) return stack;
        stack.shrink(1);
        return stack.isEmpty() ? new ItemStack(Items.BUCKET) : stack;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }

    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.DRINK; }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }
}
