// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.EMPTY;

    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.LECTERN, pos, state); }

    public ItemStack getBook() { return book; }
    public boolean hasBook() { return !book.isEmpty(); }
    /**
     * Only the stack is stored; Minecraft also resets the page and recounts the pages.
     */
    public void setBook(ItemStack stack) { book = stack; setChanged(); }
    public void clearContent() { setBook(ItemStack.EMPTY); }
}
