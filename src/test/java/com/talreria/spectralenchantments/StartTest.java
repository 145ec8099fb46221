/*
 * Starts the mod through TestGames and inspects what it leaves in the registries: entity sizes,
 * the study seed attachment, the count of network payload ids, each of its own enchantments with
 * its maximum level, curse tags, and the order of the creative tab. The other two tests write
 * common config that disables an enchantment or changes its treasure setting. They then check the
 * resulting tags, loot and table membership, and tab contents.
 */
package com.talreria.spectralenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started as NeoForge starts it: what it registers and what its data gives. */
class StartTest {
	@Test
	void registersItsContent(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		// Expected sizes are keyed by registry path; each size is compared whole, and the entity
		// name serves as the failure message.
		Map<String, EntityDimensions> sizes = Map.of("animated_weapon", new EntityDimensions(0.5F, 0.5F, 0.425F),
				"catapulted_weapon", new EntityDimensions(0.5F, 0.5F, 0.425F), "catapulted_item", new EntityDimensions(0.25F, 0.25F, 0.2125F),
				"blaze_bolt", new EntityDimensions(0.5F, 0.5F, 0.425F), "water_bolt", new EntityDimensions(0.5F, 0.5F, 0.425F),
				"possessed_weapon", new EntityDimensions(0.5F, 0.9F, 0.765F), "doppelganger", new EntityDimensions(0.6F, 1.8F, 1.62F),
				"haunting_ghost", new EntityDimensions(0.6F, 1.8F, 1.62F));
		sizes.forEach((name, size) -> assertEquals(size, BuiltInRegistries.ENTITY_TYPE.get(SpectralEnchantments.id(name)).getDimensions(), name));
		assertTrue(NeoForgeRegistries.ATTACHMENT_TYPES.get(SpectralEnchantments.id("study_seed")) != null);
		// Before any value is set, the attachment reads 0.
		assertEquals(0, (int) game.player().getData(ModAttachments.STUDY_SEED), "no seed yet");
		game.player().setData(ModAttachments.STUDY_SEED, 42);
		assertEquals(42, (int) game.player().getData(ModAttachments.STUDY_SEED));
		// Summed across every entry of NetworkRegistry.ids(), there are ten payload ids in all.
		assertEquals(10, NetworkRegistry.ids().values().stream().mapToInt(ids -> ids.size()).sum());

		Registry<Enchantment> enchantments = game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
		// Each of the mod's enchantments becomes path:maxLevel, and the list is sorted so it
		// compares exactly.
		List<String> own = enchantments.holders().filter(h -> h.key().location().getNamespace().equals(SpectralEnchantments.MOD_ID))
				.map(h -> h.key().location().getPath() + ":" + h.value().getMaxLevel()).sorted().toList();
		assertEquals(List.of("alarming:1", "animated:1", "branch_finding:1", "broad_breaker:3", "catapulting:1", "doppelganger:1",
				"explosive_bolts:1", "far_miner:3", "gather:1", "haunting_curse:1", "high_jump:3", "possession_curse:1", "springy:1"), own);
		assertTrue(enchantments.getHolderOrThrow(ModEnchantments.POSSESSION_CURSE).is(EnchantmentTags.CURSE));
		assertTrue(enchantments.getHolderOrThrow(ModEnchantments.HAUNTING_CURSE).is(EnchantmentTags.CURSE));

		List<ItemStack> tab = tab(game);
		assertTrue(tab.get(0).is(ModItems.ENCHANTING_INDEX.get()));
		// Thirteen enchantments, ten with one level and three with three, give 10 + 9 = 19 books
		// after the index.
		assertEquals(1 + 19, tab.size(), "the index, then a book per level");
		// Curses sort to the end of the tab.
		assertTrue(book(tab.get(tab.size() - 1)).is(EnchantmentTags.CURSE), "curses last");
	}

	@Test
	void disabledEnchantmentsAreTaggedAndLeaveTheTab(@TempDir Path dir) {
		// Only common config is written; the server file stays absent.
		Launcher.Game game = TestGames.start(dir, "[springy]\nenabled = false\n", "");
		Registry<Enchantment> enchantments = game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
		assertTrue(enchantments.getHolderOrThrow(ModEnchantments.SPRINGY).is(ModEnchantments.DISABLED));
		assertFalse(enchantments.getHolderOrThrow(ModEnchantments.GATHER).is(ModEnchantments.DISABLED));
		assertFalse(ModEnchantments.isEnabled(game.level(), ModEnchantments.SPRINGY));
		// Vanilla's random-loot tag, which the disabled enchantment must be left out of.
		TagKey<Enchantment> loot = TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("on_random_loot"));
		assertFalse(enchantments.getHolderOrThrow(ModEnchantments.SPRINGY).is(loot), "the loot pack leaves it out");
		assertTrue(enchantments.getHolderOrThrow(ModEnchantments.GATHER).is(loot));
		// skip(1) leaves out the index, which stores no enchantment and would make book() fail.
		assertTrue(tab(game).stream().skip(1).noneMatch(stack -> book(stack).is(ModEnchantments.SPRINGY)));
	}

	@Test
	void treasureOnlyEnchantmentsLeaveTheTable(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir, "[gather]\ntreasure_only = true\n[springy]\ntreasure_only = false\n", "");
		Registry<Enchantment> enchantments = game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
		// Vanilla's enchanting table tag.
		TagKey<Enchantment> table = TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("in_enchanting_table"));
		assertTrue(enchantments.getHolderOrThrow(ModEnchantments.GATHER).is(EnchantmentTags.TREASURE));
		assertFalse(enchantments.getHolderOrThrow(ModEnchantments.GATHER).is(table));
		assertTrue(enchantments.getHolderOrThrow(ModEnchantments.SPRINGY).is(table));
		assertFalse(enchantments.getHolderOrThrow(ModEnchantments.SPRINGY).is(EnchantmentTags.TREASURE));
		assertFalse(enchantments.getHolderOrThrow(ModEnchantments.HAUNTING_CURSE).is(EnchantmentTags.TREASURE), "curses have no treasure setting");
	}

	/**
	 * Rebuilds the tab against this game's registry access, so the contents reflect the current
	 * config.
	 */
	private static List<ItemStack> tab(Launcher.Game game) {
		CreativeModeTab tab = ModCreativeTabs.ENCHANTMENTS.get();
		tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, game.server().registryAccess()));
		return tab.getDisplayItems();
	}

	/**
	 * Returns the first stored enchantment of a book; on a stack without stored enchantments, get
	 * returns null and this throws.
	 */
	private static net.minecraft.core.Holder<Enchantment> book(ItemStack stack) {
		return stack.get(DataComponents.STORED_ENCHANTMENTS).keySet().iterator().next();
	}
}
