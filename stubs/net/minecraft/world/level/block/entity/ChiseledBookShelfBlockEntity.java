// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.state.BlockState;

// Six book slots; the block state shows which are filled.
public class ChiseledBookShelfBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[6];

    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.CHISELED_BOOKSHELF, pos, state); Arrays.fill(items, ItemStack.EMPTY); }

    @Override public int getContainerSize() { return 6; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public int getMaxStackSize() { return 1; }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items[slot].split(amount);
        setItem(slot, items[slot]);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Any stack is stored; Minecraft refuses items outside the bookshelf-books tag and records
        // the last slot touched.
        items[slot] = stack;
        if (level != null) {
            BlockState state = level.getBlockState(worldPosition);
            if (state.getBlock() instanceof ChiseledBookShelfBlock) level.setBlock(worldPosition, state.setValue(ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot), !stack.isEmpty()), 3);
        }
    }
}
