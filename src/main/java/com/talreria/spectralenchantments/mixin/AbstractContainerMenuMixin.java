package com.talreria.spectralenchantments.mixin;

import com.talreria.spectralenchantments.curse.Curses;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Enforces the curse's locked items from the menu's side: a cursed player can't
 * throw a locked item out of a menu, and slot placement is checked against the
 * curse.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {
	@Shadow
	@Final
	public NonNullList<Slot> slots;

	@Shadow
	public abstract ItemStack getCarried();

	@WrapMethod(method = "doClick")
	private void spectral_enchantments$doClick(int slotId, int button, ClickType clickType, Player player, Operation<Void> original) {
		// A refused click never reaches the original method, so nothing moves. The refusal itself
		// runs on the server only.
		if (Curses.isCursed(player) && dropsLockedItem(slotId, clickType, player)) {
			if (!player.level().isClientSide) Curses.refuse(player);
			return;
		}
		// Remember the clicking player so the mayPlace checks know who is clicking.
		Curses.beginClick(player);
		// The finally block clears the clicking player even if the click throws, so a stale player
		// can't leak into later checks.
		try {
			original.call(slotId, button, clickType, player);
		} finally {
			Curses.endClick();
		}
	}

	/**
	 * Whether this click would drop a locked item: a THROW from a slot holding
	 * one, or dropping a locked carried stack outside the window.
	 */
	private boolean dropsLockedItem(int slotId, ClickType clickType, Player player) {
		// SLOT_CLICKED_OUTSIDE is vanilla's slot id for a click outside the window. There, both PICKUP and THROW
		// drop the carried stack.
		if (slotId == AbstractContainerMenu.SLOT_CLICKED_OUTSIDE) {
			return (clickType == ClickType.PICKUP || clickType == ClickType.THROW)
					&& Curses.isLocked(player, getCarried());
		}
		// Only THROW drops from a slot. Other click types move items and are checked through
		// mayPlace.
		return clickType == ClickType.THROW
				&& slotId >= 0 && slotId < slots.size()
				&& Curses.isLocked(player, slots.get(slotId).getItem());
	}

	@WrapOperation(
			method = {"doClick", "moveItemStackTo"},
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/Slot;mayPlace(Lnet/minecraft/world/item/ItemStack;)Z")
	)
	private boolean spectral_enchantments$mayPlace(Slot slot, ItemStack stack, Operation<Boolean> original) {
		// Outside a click, fall back to the player owning the menu's inventory slots.
		var player = Curses.clickingPlayer();
		if (player == null) player = menuPlayer();
		// The vanilla check runs first and the curse can only narrow it. With no player found,
		// only the vanilla check applies.
		return original.call(slot, stack) && (player == null || Curses.mayPlace(player, slot, stack));
	}

	@Nullable
	private Player menuPlayer() {
		for (var slot : slots) {
			// The first slot backed by a player inventory decides the owner.
			if (slot.container instanceof Inventory inventory) return inventory.player;
		}
		return null;
	}
}
