package com.talreria.spectralenchantments.curse;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

/**
 * The effect behind {@link com.talreria.spectralenchantments.ModEffects#CURSED}.
 *
 * <p>It does nothing on its own; {@link Curses} checks for its presence to lock
 * cursed items in place.
 *
 * <p>It has no cures, so milk cannot remove it.
 */
public class CursedEffect extends MobEffect {
    public CursedEffect() {
        super(MobEffectCategory.HARMFUL, 0x4B1D5E);
    }

    /**
     * Leaving the set empty means no cure, milk included, clears this effect.
     */
    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {
        // No cures.
    }
}
