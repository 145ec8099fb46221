// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core.cauldron;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;

// What using an item on a cauldron does; each filled cauldron looks the held item up in its map.
@FunctionalInterface
public interface CauldronInteraction {
    InteractionMap WATER = new InteractionMap("water", new HashMap<>());

    // Washes the dye off the held item and uses up one level of water.
    CauldronInteraction DYED_ITEM = (state, level, pos, player, hand, stack) -> {
        if (!stack.has(DataComponents.DYED_COLOR)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            ItemStack washed = stack.copy();
            washed.remove(DataComponents.DYED_COLOR);
            player.setItemInHand(hand, washed);
            LayeredCauldronBlock.lowerFillLevel(state, level, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    };

    InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack);

    record InteractionMap(String name, Map<Item, CauldronInteraction> map) {
    }
}
