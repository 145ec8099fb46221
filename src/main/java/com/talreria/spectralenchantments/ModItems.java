package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.index.EnchantingIndexItem;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's own items. */
public final class ModItems {
	private ModItems() {
	}

	/**
	 * ENCHANTING_INDEX.get() is valid only after this register is attached to the mod bus. The
	 * creative tab and cauldron washing both call it.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(SpectralEnchantments.MOD_ID);

	/** A single-stack guide to this mod's enchantments, always shown with the enchantment glint. */
	public static final DeferredItem<EnchantingIndexItem> ENCHANTING_INDEX =
			ITEMS.registerItem("enchanting_index", EnchantingIndexItem::new, new Item.Properties()
					.stacksTo(1)
					.component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true));
}
