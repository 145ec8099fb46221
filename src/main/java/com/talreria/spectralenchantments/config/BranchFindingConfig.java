/*
 * Defines the Branch Finding options: two common switches plus three server limits. These are the
 * outline duration in seconds (1-300), the leaf search cap (16 to MAX_LEAVES) and a cooldown that
 * is already stored in ticks. Each getter returns its stored value through SpectralConfig
 * unchanged, so, unlike some configs beside it, this class converts nothing to ticks.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Branch Finding: how long its outlines last, how many leaves one use searches, and its cooldown. */
public final class BranchFindingConfig {

  /** The largest allowed maxLeaves. */
  private static final int MAX_LEAVES = 16384;

  private final ModConfigSpec.BooleanValue enabled;
  private final ModConfigSpec.BooleanValue treasureOnly;
  /**
   * The field is named duration but its key is durationSeconds. durationSeconds() returns seconds,
   * not ticks, so any conversion to ticks is left to the caller.
   */
  private final ModConfigSpec.IntValue duration;
  private final ModConfigSpec.IntValue maxLeaves;
  private final ModConfigSpec.IntValue cooldown;

  public BranchFindingConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
    enabled = SpectralConfig.defineEnabled(common, "branchFinding", "Branch Finding", "enchanted", true);
    treasureOnly = SpectralConfig.defineTreasureOnly(common, "branchFinding", false);
    duration =
        server
            .comment(
                "How long Branch Finding's outlines last, in seconds. They fade steadily from the moment they appear.")
            .translation("spectral_enchantments.configuration.branchFinding.durationSeconds")
            .defineInRange(List.of("branchFinding", "durationSeconds"), 16, 1, 300);
    // The upper bound comes from MAX_LEAVES and the lower bound is 16, so a search always covers
    // at least 16 leaves.
    maxLeaves =
        server
            .comment(
                "The most leaf blocks one use of Branch Finding searches, nearest first. Logs touching leaves past",
                "this limit aren't outlined. Bounds the work done for huge or merged canopies.")
            .translation("spectral_enchantments.configuration.branchFinding.maxLeaves")
            .defineInRange(List.of("branchFinding", "maxLeaves"), 4096, 16, MAX_LEAVES);
    // Stored and returned in ticks: the default of 20 is one second, and the maximum of 1200 is
    // one minute.
    cooldown =
        server
            .comment(
                "Ticks (20 per second) before the tool can be used again after Branch Finding, so holding the use",
                "button doesn't drain durability. 0 for none.")
            .translation("spectral_enchantments.configuration.branchFinding.cooldownTicks")
            .defineInRange(List.of("branchFinding", "cooldownTicks"), 20, 0, 1200);
  }

  public boolean enabled() {
    return SpectralConfig.common(enabled);
  }

  public boolean treasureOnly() {
    return SpectralConfig.common(treasureOnly);
  }

  public int durationSeconds() {
    return SpectralConfig.server(duration);
  }

  public int maxLeaves() {
    return SpectralConfig.server(maxLeaves);
  }

  /**
   * Returned without a seconds-to-ticks step, because the spec value is already in ticks.
   */
  public int cooldownTicks() {
    return SpectralConfig.server(cooldown);
  }
}
