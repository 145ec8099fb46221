/*
 * Holds High Jump's switches and tuning values. The enable and treasure-only flags are registered
 * with the common builder; the per-level leap heights and the charge timeout are registered with
 * the server builder. The heights list passes through isValidHeights before the spec accepts it.
 * That check guarantees height() a list of exactly SpectralConfig.LEVELS numbers that never
 * decrease.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * High Jump's settings: the three levels' leap heights and how long the jump bar waits
 * for the jump key to come up.
 */
public final class HighJumpConfig {
    /**
     * Ascending, and each value lies within MIN_HEIGHT and MAX_HEIGHT, so the default itself
     * passes isValidHeights.
     */
    private static final List<Double> DEFAULT_HEIGHTS = List.of(2.0, 3.0, 4.0);
    /**
     * The floor for the first level's height; isValidHeights also starts its running "previous"
     * value here.
     */
    private static final double MIN_HEIGHT = 1.25;
    private static final double MAX_HEIGHT = 16.0;

    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.BooleanValue treasureOnly;
    private final ModConfigSpec.ConfigValue<List<? extends Double>> heights;
    private final ModConfigSpec.IntValue chargeTimeout;

    public HighJumpConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        this.enabled = SpectralConfig.defineEnabled(common, "highJump", "High Jump", "enchanted", true);
        this.treasureOnly = SpectralConfig.defineTreasureOnly(common, "highJump", true);

        // Uses the define form with a default supplier and a validator; the value's own comment
        // states that a list failing isValidHeights is reset to the default.
        this.heights = server.comment(
                "How high a fully charged High Jump leaps, for levels I, II and III, in blocks. A weaker charge leaps",
                "less, down to a plain jump. Three numbers, each at least " + MIN_HEIGHT + " (at most " + (int) MAX_HEIGHT + ") and",
                "no lower than the one before. An invalid list is reset to the default.")
                .translation("spectral_enchantments.configuration.highJump.heights")
                .define(List.of("highJump", "heights"), () -> DEFAULT_HEIGHTS, HighJumpConfig::isValidHeights,
                        List.class);

        // Stored and returned in ticks directly, with no seconds conversion; the default of 60 is
        // three seconds.
        this.chargeTimeout = server.comment("How long High Jump's jump bar waits for the jump key to come up before it gives up, in ticks (20 a",
                        "second). Letting go then does nothing.")
                .translation("spectral_enchantments.configuration.highJump.chargeTimeoutTicks")
                .defineInRange(List.of("highJump", "chargeTimeoutTicks"), 60, 1, 20 * 60);
    }

    /**
     * Walks the list once, raising the floor to each accepted entry. [2.0, 1.5, 4.0] fails at 1.5
     * because it is below the previous 2.0, and [1.0, 2.0, 3.0] fails at once because 1.0 is below
     * 1.25. Equal neighbours such as [2.0, 2.0, 3.0] pass. Anything other than a list of the right
     * size, and any non-number entry, fails.
     */
    public static boolean isValidHeights(Object value) {
        if (!(value instanceof List<?> list) || list.size() != SpectralConfig.LEVELS) {
            return false;
        }
        double previous = MIN_HEIGHT;
        for (Object entry : list) {
            // Negated >= so that NaN is rejected too
            if (!(entry instanceof Number height)
                    || !(height.doubleValue() >= previous) || height.doubleValue() > MAX_HEIGHT) {
                return false;
            }
            previous = height.doubleValue();
        }
        return true;
    }

    public boolean enabled() {
        return SpectralConfig.common(enabled);
    }

    public boolean treasureOnly() {
        return SpectralConfig.common(treasureOnly);
    }

    public double height(int level) {
        // Read as Numbers, as rarityDamage does: whole numbers in the file come back as Integers.
        List<? extends Number> levels = SpectralConfig.server(heights);
        // Levels outside 1..LEVELS are clamped, so level 0 reads index 0 and level 7 reads the
        // last index. The index is always in bounds because validation fixed the list's size at
        // LEVELS.
        return levels.get(Mth.clamp(level, 1, SpectralConfig.LEVELS) - 1).doubleValue();
    }

    public int chargeTimeoutTicks() {
        return SpectralConfig.server(chargeTimeout);
    }
}
