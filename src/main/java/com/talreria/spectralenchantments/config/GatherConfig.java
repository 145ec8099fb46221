/*
 * Holds Gather's two settings, the toggle and the treasure setting, both defined on the common
 * builder through the SpectralConfig helpers and read back with SpectralConfig.common. Gather has
 * no server amounts, so only the common builder is taken.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Gather's toggle and treasure setting, both common. */
public final class GatherConfig {
    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.BooleanValue treasureOnly;

    public GatherConfig(ModConfigSpec.Builder common) {
        enabled = SpectralConfig.defineEnabled(common, "gather", "Gather", "enchanted", true);
        // The default passed here is false, where Explosive Bolts and Far Miner pass true.
        treasureOnly = SpectralConfig.defineTreasureOnly(common, "gather", false);
    }

    public boolean enabled() { return SpectralConfig.common(enabled); }
    public boolean treasureOnly() { return SpectralConfig.common(treasureOnly); }
}
