/*
 * Registers one creative tab whose contents are rebuilt each time the tab's display list is
 * generated. The Enchanting Index item comes first, but only while its config switch is on. After
 * it come enchanted books for this mod's own enchantments, with those tagged as disabled left out.
 */
package com.talreria.spectralenchantments;

import java.util.Comparator;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Creative tab with the Enchanting Index and a book for every level of each of our enchantments.
 */
public final class ModCreativeTabs {
	public static final DeferredRegister<CreativeModeTab> TABS =
		DeferredRegister.create(Registries.CREATIVE_MODE_TAB, SpectralEnchantments.MOD_ID);

	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ENCHANTMENTS = TABS.register("enchantments",
		() -> CreativeModeTab.builder()
			.title(Component.translatable("itemGroup.spectral_enchantments"))
			.icon(() -> new ItemStack(Items.ENCHANTED_BOOK))
			.displayItems((parameters, output) -> {
				if (SpectralConfig.ENCHANTING_INDEX.enabled())
					output.accept(ModItems.ENCHANTING_INDEX.get());
				// Nothing after the index item is added if the lookup has no enchantment registry.
				// The comparator sorts false before true, so non-curses come first, and ties fall
				// back to the registry path in alphabetical order.
				parameters.holders().lookup(Registries.ENCHANTMENT).ifPresent(lookup -> lookup.listElements()
					.filter(holder -> holder.key().location().getNamespace().equals(SpectralEnchantments.MOD_ID)
						// an enchantment disabled in config doesn't show up in the tab
						&& !holder.is(ModEnchantments.DISABLED))
					// curses last, then by name
					.sorted(Comparator.comparing((Holder.Reference<Enchantment> holder) -> holder.is(EnchantmentTags.CURSE))
						.thenComparing(holder -> holder.key().location().getPath()))
					.forEach(holder -> {
						// Each level from min to max inclusive gets its own book, so an
						// enchantment with min 1 and max 3 adds three books. PARENT_TAB_ONLY keeps
						// these books out of the search tab.
						for (int level = holder.value().getMinLevel(); level <= holder.value().getMaxLevel(); level++)
							output.accept(EnchantedBookItem.createForEnchantment(
								new EnchantmentInstance(holder, level)), CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
					}));
			})
			.build());

	private ModCreativeTabs() {}
}
