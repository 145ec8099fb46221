// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    // An allay with empty hands takes one of the held item, to gather more of it.
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty() || !getMainHandItem().isEmpty()) return InteractionResult.PASS;
        if (!level().isClientSide) {
            setItemInHand(InteractionHand.MAIN_HAND, held.copyWithCount(1));
            if (!player.hasInfiniteMaterials()) held.shrink(1);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }
}
