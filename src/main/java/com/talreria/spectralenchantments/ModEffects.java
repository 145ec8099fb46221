/*
 * Sets up the mod's mob-effect register with one effect, cursed, built by CursedEffect's
 * constructor; its holder resolves only after EFFECTS is attached to the mod bus in the mod
 * constructor.
 */
package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.curse.CursedEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's mob effects. */
public final class ModEffects {
	private ModEffects() {
	}

	/**
	 * Entries are keyed under the mod namespace, so the effect's id becomes
	 * spectral_enchantments:cursed.
	 */
	public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, SpectralEnchantments.MOD_ID);

	/** The "cursed" effect. */
	public static final DeferredHolder<MobEffect, MobEffect> CURSED = EFFECTS.register("cursed", CursedEffect::new);
}
