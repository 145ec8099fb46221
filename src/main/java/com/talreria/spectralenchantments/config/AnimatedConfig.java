/*
 * Defines the Animated options: on/off and treasure switches in the common spec, and seven
 * server-side values for the hotbar companion, an armor stand's guard radius and a weapon left
 * deployed. Getters read each value through SpectralConfig and convert it where callers need
 * ticks: seconds are multiplied by 20, and the fractional cooldown is rounded. Both recall
 * distances are raised to at least deployRadius + 1 when read, so callers can get a larger value
 * than the one stored.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Animated: the player companion's range, an armor stand wielder's guard radius and the deployed stand. */
public final class AnimatedConfig {

  /** The largest allowed companionRange, in blocks. */
  private static final int MAX_COMPANION_RANGE = 64;

  private final ModConfigSpec.BooleanValue enabled;
  private final ModConfigSpec.BooleanValue treasureOnly;
  private final ModConfigSpec.IntValue companionRange;
  private final ModConfigSpec.IntValue standRadius;
  private final ModConfigSpec.IntValue deployRadius;
  private final ModConfigSpec.IntValue deploySeconds;
  private final ModConfigSpec.IntValue recallDistance;
  private final ModConfigSpec.IntValue thrownRecallDistance;
  private final ModConfigSpec.DoubleValue recallCooldown;

  public AnimatedConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
    enabled = SpectralConfig.defineEnabled(common, "animated", "Animated", "enchanted", false);
    treasureOnly = SpectralConfig.defineTreasureOnly(common, "animated", true);
    companionRange =
        server
            .comment(
                "How far from you an Animated weapon in your hotbar fights, in blocks. A target further "
                    + "away than this is dropped.")
            .translation("spectral_enchantments.configuration.animated.companionRange")
            .defineInRange(List.of("animated", "companionRange"), 12, 2, MAX_COMPANION_RANGE);
    standRadius =
        server
            .comment(
                "How far from an armor stand its Animated weapon looks for hostile mobs to fight, in blocks.")
            .translation("spectral_enchantments.configuration.animated.standRadius")
            .defineInRange(List.of("animated", "standRadius"), 8, 1, 32);
    deployRadius =
        server
            .comment(
                "How far from the spot it was left at a deployed Animated weapon fights hostile mobs, in blocks.")
            .translation("spectral_enchantments.configuration.animated.deployRadius")
            .defineInRange(List.of("animated", "deployRadius"), 4, 1, 16);
    deploySeconds =
        server
            .comment(
                "How long a deployed Animated weapon fights before flying back to its owner, in seconds.")
            .translation("spectral_enchantments.configuration.animated.deploySeconds")
            .defineInRange(List.of("animated", "deploySeconds"), 15, 1, 600);
    // The spec range of 2 to 128 alone doesn't keep this above deployRadius, which can be as high
    // as 16; recallDistance() applies that floor when the value is read.
    recallDistance =
        server
            .comment(
                "How far the owner can stray from a deployed Animated weapon before it flies back to them, in blocks.",
                "Always at least one more than deployRadius.")
            .translation("spectral_enchantments.configuration.animated.recallDistance")
            .defineInRange(List.of("animated", "recallDistance"), 16, 2, 128);
    thrownRecallDistance =
        server
            .comment(
                "As recallDistance, for an Animated weapon that was thrown or fired and stands guard where it landed",
                "(and for weapons tagged spectral_enchantments:animated/thrown_weapons, however they were left).",
                "Always at least one more than deployRadius.")
            .translation("spectral_enchantments.configuration.animated.thrownRecallDistance")
            .defineInRange(List.of("animated", "thrownRecallDistance"), 32, 2, 256);
    // This is the only double here, so fractional seconds are allowed; recallCooldownTicks()
    // rounds it to whole ticks. Its key ends in "Seconds" although the field's name doesn't.
    recallCooldown =
        server
            .comment(
                "How long, in seconds, a recalled Animated weapon can't be swung once it is back in hand. 0 for none.")
            .translation("spectral_enchantments.configuration.animated.recallCooldownSeconds")
            .defineInRange(List.of("animated", "recallCooldownSeconds"), 2.0, 0.0, 60.0);
  }

  public boolean enabled() {
    return SpectralConfig.common(enabled);
  }

  public boolean treasureOnly() {
    return SpectralConfig.common(treasureOnly);
  }

  public int companionRange() {
    return SpectralConfig.server(companionRange);
  }

  public int standRadius() {
    return SpectralConfig.server(standRadius);
  }

  public int deployRadius() {
    return SpectralConfig.server(deployRadius);
  }

  /** Ticks a deployed stand fights before flying back (20 ticks per second). */
  public int deployTicks() {
    // Example: the default of 15 seconds gives 300 ticks, and the maximum of 600 seconds gives
    // 12000 ticks, well inside int range.
    return SpectralConfig.server(deploySeconds) * 20;
  }

  /** How far the owner can stray before a deployed stand recalls, kept above the fight radius. */
  public int recallDistance() {
    // Example: a stored 4 with deployRadius 8 returns 9, and the defaults of 16 and 4 return the
    // stored 16. The result is never below deployRadius + 1, whatever is stored.
    return Math.max(SpectralConfig.server(recallDistance), deployRadius() + 1);
  }

  /** As recallDistance, for stands that stand guard where they landed (thrown and fired weapons). */
  public int thrownRecallDistance() {
    // Same floor as recallDistance(): the defaults of 32 and 4 return 32, and a stored 2 with
    // deployRadius 16 returns 17.
    return Math.max(SpectralConfig.server(thrownRecallDistance), deployRadius() + 1);
  }

  /** Ticks (20 per second) a recalled weapon can't be swung for. */
  public int recallCooldownTicks() {
    // Math.round on a double returns a long, hence the cast back to int. Example: 1.53 seconds is
    // 30.6 ticks, rounded to 31. The 60-second maximum gives 1200 ticks, and 0 stays 0 for no
    // cooldown.
    return (int) Math.round(20.0 * SpectralConfig.server(recallCooldown));
  }
}
