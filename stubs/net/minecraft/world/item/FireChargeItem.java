// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;

public class FireChargeItem extends Item {
    public FireChargeItem(Properties properties) { super(properties); }

    public InteractionResult useOn(UseOnContext context) {
        if (!placeFire(context)) return InteractionResult.FAIL;
        context.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    // Fire goes into the block beside the clicked face, where fire can stand.
    static boolean placeFire(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (!BaseFireBlock.canBePlacedAt(level, pos, context.getClickedFace())) return false;
        level.setBlockAndUpdate(pos, BaseFireBlock.getState(level, pos));
        return true;
    }
}
