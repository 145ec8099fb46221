// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    /**
     * A default here that splits the stored stack in place; in Minecraft every container must
     * implement this itself.
     */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    default int getMaxStackSize() { return 99; }

    default void setChanged() {}

    /**
     * Always true here, while Minecraft leaves this to each container.
     */
    default boolean stillValid(Player player) { return true; }

    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }
}
