// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) { super(properties); }

    public InteractionResult useOn(UseOnContext context) {
        // Unlike Minecraft, never lights campfires or candles, only places fire.
        if (!FireChargeItem.placeFire(context)) return InteractionResult.FAIL;
        if (context.getPlayer() != null) context.getItemInHand().hurtAndBreak(1, context.getPlayer(), LivingEntity.getSlotForHand(context.getHand()));
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
