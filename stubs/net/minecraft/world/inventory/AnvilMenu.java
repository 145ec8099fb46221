// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

// 0 left, 1 right, 2 result, 3-29 main inventory, 30-38 hotbar. The output is AnvilUpdateEvent's, else a plain rename.
public class AnvilMenu extends AbstractContainerMenu {
    private final Player player;
    private final SimpleContainer inputSlots = new SimpleContainer(2);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private int cost;
    private int repairItemCountCost;
    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory) {
        super(containerId);
        this.player = inventory.player;
        for (int i = 0; i < 2; i++) addSlot(new Slot(inputSlots, i) {
            public void setChanged() {
                super.setChanged();
                createResult();
            }
        });
        addSlot(new Slot(resultSlots, 0) {
            public boolean mayPlace(ItemStack stack) { return false; }

            // Minecraft also requires a cost above zero in creative mode; here infinite materials
            // allow taking at any cost.
            public boolean mayPickup(Player player) { return player.hasInfiniteMaterials() || cost > 0 && player.experienceLevel >= cost; }

            public void onTake(Player player, ItemStack stack) { takeResult(player); }
        });
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i));
    }

    public static int calculateIncreasedRepairCost(int cost) { return (int) Math.min(cost * 2L + 1L, Integer.MAX_VALUE); }

    public int getCost() { return cost; }

    public boolean setItemName(String name) {
        this.itemName = name;
        createResult();
        return true;
    }

    public void createResult() {
        ItemStack left = inputSlots.getItem(0), right = inputSlots.getItem(1);
        cost = 0;
        repairItemCountCost = 0;
        ItemStack output = ItemStack.EMPTY;
        int baseCost = left.getOrDefault(DataComponents.REPAIR_COST, 0) + right.getOrDefault(DataComponents.REPAIR_COST, 0);
        AnvilUpdateEvent event = left.isEmpty() ? null : NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, itemName, baseCost, player));
        if (event != null && !event.isCanceled() && !event.getOutput().isEmpty()) {
            output = event.getOutput();
            cost = (int) event.getCost();
            repairItemCountCost = event.getMaterialCost();
        } else if (event != null && !event.isCanceled() && right.isEmpty() && itemName != null && !StringUtil.isBlank(itemName)
                && !itemName.equals(left.getHoverName().getString())) {
            // Unlike Minecraft, there is no repair or enchantment merge, no cap on a too-expensive
            // cost and no removal of a custom name when the new name is blank.
            output = left.copy();
            output.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
            cost = baseCost + 1;
        }
        resultSlots.setItem(0, output);
    }

    // Taking the result pays the levels and uses up the inputs (of the right one, the material cost if set).
    private void takeResult(Player player) {
        // Minecraft may also damage the anvil here; this stub does not.
        if (!player.hasInfiniteMaterials()) player.giveExperienceLevels(-cost);
        inputSlots.setItem(0, ItemStack.EMPTY);
        if (repairItemCountCost > 0) inputSlots.getItem(1).shrink(repairItemCountCost);
        else inputSlots.setItem(1, ItemStack.EMPTY);
        cost = 0;
    }

    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (!(index < 3 ? moveItemStackTo(stack, 3, 39, true) : moveItemStackTo(stack, 0, 2, false))) return ItemStack.EMPTY;
        if (index == 2) slot.onTake(player, original);
        slot.setChanged();
        return original;
    }

    public boolean stillValid(Player player) { return true; }
}
