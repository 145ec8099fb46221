package com.talreria.spectralenchantments;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

/** Typed keys for this mod's enchantments, kept in one place. */
public final class ModEnchantments {
	private ModEnchantments() {
	}

	/**
	 * These are only keys. Whether each enchantment exists depends on the loaded data, so lookups
	 * go through holder() and may yield null.
	 */
	public static final ResourceKey<Enchantment> BROAD_BREAKER = key("broad_breaker");
	public static final ResourceKey<Enchantment> FAR_MINER = key("far_miner");
	public static final ResourceKey<Enchantment> GATHER = key("gather");
	public static final ResourceKey<Enchantment> BRANCH_FINDING = key("branch_finding");
	public static final ResourceKey<Enchantment> ANIMATED = key("animated");
	public static final ResourceKey<Enchantment> CATAPULTING = key("catapulting");
	public static final ResourceKey<Enchantment> EXPLOSIVE_BOLTS = key("explosive_bolts");
	public static final ResourceKey<Enchantment> DOPPELGANGER = key("doppelganger");
	public static final ResourceKey<Enchantment> POSSESSION_CURSE = key("possession_curse");
	public static final ResourceKey<Enchantment> HAUNTING_CURSE = key("haunting_curse");
	public static final ResourceKey<Enchantment> HIGH_JUMP = key("high_jump");
	public static final ResourceKey<Enchantment> SPRINGY = key("springy");
	public static final ResourceKey<Enchantment> ALARMING = key("alarming");

	/** The kill switch: enchantments in this tag count as disabled. */
	public static final TagKey<Enchantment> DISABLED = TagKey.create(Registries.ENCHANTMENT,
			SpectralEnchantments.id("disabled"));

	/**
	 * Every key is in the mod namespace, which the creative tab's namespace filter relies on.
	 */
	private static ResourceKey<Enchantment> key(String path) {
		return ResourceKey.create(Registries.ENCHANTMENT, SpectralEnchantments.id(path));
	}

	/** The registered enchantment behind a key, or null when it is absent. */
	@Nullable
	public static Holder<Enchantment> holder(RegistryAccess access, ResourceKey<Enchantment> key) {
		// Yields null instead of throwing when either the registry or the entry is missing.
		return access.registry(Registries.ENCHANTMENT)
				.flatMap(registry -> registry.getHolder(key))
				.orElse(null);
	}

	/** Whether the enchantment exists and has not been disabled. */
	public static boolean isEnabled(Level level, ResourceKey<Enchantment> key) {
		Holder<Enchantment> holder = holder(level.registryAccess(), key);
		// A missing enchantment and a disabled one are treated the same.
		return holder != null && !holder.is(DISABLED);
	}

	/** The stack's level of the enchantment, disabled or absent ones counting as 0. */
	public static int level(Level level, ResourceKey<Enchantment> key, @Nullable ItemStack stack) {
		// Null and empty stacks return before any registry lookup.
		if (stack == null || stack.isEmpty()) {
			return 0;
		}

		Holder<Enchantment> holder = holder(level.registryAccess(), key);
		// A disabled enchantment reads as 0 even on a stack that carries it, so it stays inert on
		// existing items.
		return holder == null || holder.is(DISABLED) ? 0 : EnchantmentHelper.getItemEnchantmentLevel(holder, stack);
	}

	/** The stack carries the enchantment and it is enabled. */
	public static boolean has(Level level, ResourceKey<Enchantment> key, @Nullable ItemStack stack) {
		// Built on level(), so the same disabled and absent rules apply.
		return level(level, key, stack) > 0;
	}
}
