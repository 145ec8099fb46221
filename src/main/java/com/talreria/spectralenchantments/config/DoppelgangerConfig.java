/*
 * Defines the Doppelganger options: two common switches and five server values. These cover the
 * lure radius around a double, how far its owner may stray, a summon cooldown kept in ticks, and
 * the range of waits between the double's Quark emotes. Emote waits are stored in seconds and
 * returned in ticks, and the maximum is raised to the minimum when read, so the longest wait
 * callers get is never shorter than the shortest.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Doppelganger: the lure, reach, and cooldown of the decoy, plus its Quark emote timing. */
public final class DoppelgangerConfig {

  private final ModConfigSpec.BooleanValue enabled;
  private final ModConfigSpec.BooleanValue treasureOnly;
  private final ModConfigSpec.IntValue lureRadius;
  private final ModConfigSpec.IntValue maxDistance;
  private final ModConfigSpec.IntValue cooldown;
  private final ModConfigSpec.IntValue emoteMin;
  private final ModConfigSpec.IntValue emoteMax;

  public DoppelgangerConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
    enabled = SpectralConfig.defineEnabled(common, "doppelganger", "Doppelganger", "enchanted", true);
    treasureOnly = SpectralConfig.defineTreasureOnly(common, "doppelganger", true);
    lureRadius =
        server
            .comment(
                "How far from a Doppelganger's double a monster after its owner can be and still be drawn to the double",
                "instead, in blocks.")
            .translation("spectral_enchantments.configuration.doppelganger.lureRadius")
            .defineInRange(List.of("doppelganger", "lureRadius"), 16, 1, 64);
    maxDistance =
        server
            .comment("How far the owner can stray from their double, still sneaking, before it vanishes, in blocks.")
            .translation("spectral_enchantments.configuration.doppelganger.maxDistance")
            .defineInRange(List.of("doppelganger", "maxDistance"), 32, 4, 128);
    // Stored and returned in ticks with no conversion: the default of 20 is one second, and 0
    // turns the cooldown off.
    cooldown =
        server
            .comment(
                "Ticks (20 per second) after a double appears before the next one can, so tapping sneak doesn't",
                "keep summoning them. 0 for none.")
            .translation("spectral_enchantments.configuration.doppelganger.cooldownTicks")
            .defineInRange(List.of("doppelganger", "cooldownTicks"), 20, 0, 1200);
    emoteMin =
        server
            .comment("With Quark installed: the shortest wait between a double's emotes, in seconds.")
            .translation("spectral_enchantments.configuration.doppelganger.emoteMinSeconds")
            .defineInRange(List.of("doppelganger", "emoteMinSeconds"), 5, 1, 600);
    // Both emote bounds share the range 1 to 600, so the spec itself allows this to be set below
    // emoteMinSeconds; emoteMaxTicks() resolves that case.
    emoteMax =
        server
            .comment(
                "With Quark installed: the longest wait between a double's emotes, in seconds. Never less than",
                "emoteMinSeconds.")
            .translation("spectral_enchantments.configuration.doppelganger.emoteMaxSeconds")
            .defineInRange(List.of("doppelganger", "emoteMaxSeconds"), 20, 1, 600);
  }

  public boolean enabled() {
    return SpectralConfig.common(enabled);
  }

  public boolean treasureOnly() {
    return SpectralConfig.common(treasureOnly);
  }

  public int lureRadius() {
    return SpectralConfig.server(lureRadius);
  }

  public int maxDistance() {
    return SpectralConfig.server(maxDistance);
  }

  public int cooldownTicks() {
    return SpectralConfig.server(cooldown);
  }

  /** Shortest Quark emote gap, in ticks (20 per second). */
  public int emoteMinTicks() {
    // Example: the default of 5 seconds gives 100 ticks, and the maximum of 600 gives 12000.
    return SpectralConfig.server(emoteMin) * 20;
  }

  /** Longest Quark emote gap, in ticks, never less than the minimum. */
  public int emoteMaxTicks() {
    // Compares after both values are in ticks. Example: with min 30 and max 10 seconds it returns
    // 600 ticks, equal to the minimum, which leaves a fixed wait. The defaults of 5 and 20 give
    // 100 and 400.
    return Math.max(SpectralConfig.server(emoteMax) * 20, emoteMinTicks());
  }
}
