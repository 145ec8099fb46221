// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }


    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void broadcastChanges() {}

    public void clicked(int slotId, int button, ClickType clickType, Player player) { doClick(slotId, button, clickType, player); }

    // Plain clicks: PICKUP (take, place, merge or swap with the carried stack), QUICK_MOVE and THROW.
    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        // SWAP, CLONE, QUICK_CRAFT and PICKUP_ALL fall through and do nothing here, unlike
        // Minecraft.
        ClickAction action = button == 0 ? ClickAction.PRIMARY : ClickAction.SECONDARY;
        if (clickType == ClickType.PICKUP && slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) player.drop(action == ClickAction.PRIMARY ? takeCarried() : carried.split(1), true);
        } else if (clickType == ClickType.PICKUP && slotId >= 0) {
            pickup(slots.get(slotId), action, player);
        } else if (clickType == ClickType.QUICK_MOVE && slotId >= 0) {
            // Runs once; Minecraft repeats the quick move while the slot still holds the same
            // item.
            quickMoveStack(player, slotId);
        } else if (clickType == ClickType.THROW && slotId >= 0 && carried.isEmpty()) {
            Slot slot = slots.get(slotId);
            if (slot.hasItem() && slot.mayPickup(player)) {
                ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                slot.onTake(player, thrown);
                player.drop(thrown, true);
            }
        }
    }

    private ItemStack takeCarried() {
        ItemStack stack = carried;
        carried = ItemStack.EMPTY;
        return stack;
    }

    // ItemStackedOnOtherEvent comes first; cancelled, the click does nothing more.
    private void pickup(Slot slot, ClickAction action, Player player) {
        ItemStack inSlot = slot.getItem();
        SlotAccess carriedAccess = new SlotAccess() {
            public ItemStack get() { return carried; }

            public boolean set(ItemStack stack) {
                carried = stack;
                return true;
            }
        };
        // Unlike Minecraft, items' own stacked-on overrides, such as a bundle's, are not tried
        // after the event.
        if (NeoForge.EVENT_BUS.post(new ItemStackedOnOtherEvent(carried, inSlot, slot, action, player, carriedAccess)).isCanceled()) return;
        boolean primary = action == ClickAction.PRIMARY;
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried))
                slot.set(carried.split(Math.min(primary ? carried.getCount() : 1, slot.getMaxStackSize(carried))));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.remove(primary ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                slot.onTake(player, carried);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    int moved = Math.min(primary ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
                    if (moved > 0) {
                        inSlot.grow(moved);
                        carried.shrink(moved);
                        slot.setChanged();
                    }
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    carried = inSlot;
                }
            }
        }
    }

    // Merges the stack into slots start..end-1 (backwards if reverse), first onto equal stacks, then into empty slots.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack inSlot = slot.getItem();
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(stack, inSlot)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(inSlot) - inSlot.getCount());
                    if (n > 0) {
                        inSlot.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
                    // Minecraft stops after filling one empty slot; this stub goes on to further
                    // empty slots.
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
