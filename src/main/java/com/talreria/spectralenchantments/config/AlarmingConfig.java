/*
 * Defines the Alarming options: an on/off switch and a treasure switch in the common spec, plus a
 * server-side monster radius of 2 to 32 blocks (default 16). Each getter reads its value through
 * SpectralConfig and returns it unchanged.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Alarming: how close a monster must be for a carried Alarming sword to glow and buzz. */
public final class AlarmingConfig {

  private final ModConfigSpec.BooleanValue enabled;
  private final ModConfigSpec.BooleanValue treasureOnly;
  private final ModConfigSpec.IntValue radius;

  public AlarmingConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
    enabled = SpectralConfig.defineEnabled(common, "alarming", "Alarming", "enchanted", true);
    treasureOnly = SpectralConfig.defineTreasureOnly(common, "alarming", true);
    // The radius is built on the server builder, so radius() reads it with SpectralConfig.server,
    // while the two switches above are read with SpectralConfig.common.
    radius =
        server
            .comment(
                "How close a monster must be, in blocks, for an Alarming sword the player carries to "
                    + "glow and buzz.")
            .translation("spectral_enchantments.configuration.alarming.radius")
            .defineInRange(List.of("alarming", "radius"), 16, 2, 32);
  }

  public boolean enabled() {
    return SpectralConfig.common(enabled);
  }

  public boolean treasureOnly() {
    return SpectralConfig.common(treasureOnly);
  }

  public int radius() {
    return SpectralConfig.server(radius);
  }
}
