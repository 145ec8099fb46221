// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// Posted when a carried stack is clicked onto a slot's stack; cancelled means the click does nothing more.
public class ItemStackedOnOtherEvent extends Event implements ICancellableEvent {
    private final ItemStack carriedItem;
    private final ItemStack stackedOnItem;
    private final Slot slot;
    private final Player player;

    public ItemStackedOnOtherEvent(ItemStack carriedItem, ItemStack stackedOnItem, Slot slot, ClickAction clickAction,
            Player player, SlotAccess carriedSlotAccess) {
        this.carriedItem = carriedItem;
        this.stackedOnItem = stackedOnItem;
        this.slot = slot;
        this.player = player;
    }

    public ItemStack getCarriedItem() { return carriedItem; }

    public ItemStack getStackedOnItem() { return stackedOnItem; }

    public Slot getSlot() { return slot; }

    public Player getPlayer() { return player; }
}
