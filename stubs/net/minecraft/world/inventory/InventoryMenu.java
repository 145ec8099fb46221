// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// The player's own menu: 0 craft result, 1-4 craft grid, 5-8 armour (head first), 9-35 main, 36-44 hotbar, 45 off hand.
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(0);
        // Crafting is not modelled: the result slot takes nothing and the grid just holds items.
        addSlot(new Slot(new SimpleContainer(1), 0) {
            public boolean mayPlace(ItemStack stack) { return false; }
        });
        SimpleContainer grid = new SimpleContainer(4);
        for (int i = 0; i < 4; i++) addSlot(new Slot(grid, i));
        for (int i = 0; i < 4; i++) {
            EquipmentSlot armor = ARMOR[i];
            addSlot(new Slot(inventory, 39 - i) {
                public boolean mayPlace(ItemStack stack) { return owner.getEquipmentSlotForItem(stack) == armor; }

                public int getMaxStackSize(ItemStack stack) { return 1; }
            });
        }
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i));
        addSlot(new Slot(inventory, Inventory.SLOT_OFFHAND));
    }

    // Main <-> hotbar; anything else goes into main and hotbar.
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : index >= 36 && index < 45 ? moveItemStackTo(stack, 9, 36, false) : moveItemStackTo(stack, 9, 45, false);
        if (!moved) return ItemStack.EMPTY;
        slot.setChanged();
        return original;
    }

    public boolean stillValid(Player player) { return true; }
}
