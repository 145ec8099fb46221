/*
 * Holds the Far Miner settings: the on/off toggle and the treasure setting on the common builder,
 * plus a per-level reach list and a speed fraction on the server builder. The reach list is a
 * plain ConfigValue whose validator calls SpectralConfig.isValidLevels with MAX_RANGE and a range
 * >= MIN_RANGE test. range(level) hands the list and the caller's level to
 * SpectralConfig.forLevel.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Far Miner: longer mining reach per level, at reduced speed. The toggle and treasure setting are
 *  common; the ranges and speed are server settings. */
public final class FarMinerConfig {
    /**
     * One entry each for levels I, II and III, rising and within MIN_RANGE to MAX_RANGE, as the
     * comment written with the setting asks.
     */
    private static final List<Integer> DEFAULT_RANGES = List.of(8, 12, 16);
    /**
     * Used both in the comment text and in the validator, so the text can't drift from the bound
     * actually checked.
     */
    private static final int MIN_RANGE = 5;
    private static final int MAX_RANGE = 64;

    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.BooleanValue treasureOnly;
    /**
     * Not a ranged value, since a single min and max can't express a bound on each entry of a
     * list.
     */
    private final ModConfigSpec.ConfigValue<List<? extends Integer>> ranges;
    private final ModConfigSpec.DoubleValue speed;

    public FarMinerConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        enabled = SpectralConfig.defineEnabled(common, "farMiner", "Far Miner", "enchanted", true);
        treasureOnly = SpectralConfig.defineTreasureOnly(common, "farMiner", true);
        // The supplier hands back the shared DEFAULT_RANGES, and the validator receives the raw
        // value as read.
        ranges = server.comment(
                "The farthest Far Miner can mine from the player's eyes, for levels I, II and III, in blocks.",
                "Three whole numbers, each at least " + MIN_RANGE + " (at most " + MAX_RANGE + ") and greater than the one before.",
                "An invalid list is reset to the default."
        ).translation("spectral_enchantments.configuration.farMiner.ranges")
                .define(List.of("farMiner", "ranges"), () -> DEFAULT_RANGES,
                        value -> SpectralConfig.isValidLevels(value, MAX_RANGE, range -> range >= MIN_RANGE), List.class);
        // The range 0.01 to 1.0 keeps the fraction above zero and never above normal speed.
        speed = server.comment(
                "Far Miner's mining speed, as a fraction of normal (like mining while airborne, which is 0.2).",
                "Replaces vanilla's underwater and airborne penalties rather than adding to them (Mining Fatigue still applies).",
                "Normal mining is unaffected."
        ).translation("spectral_enchantments.configuration.farMiner.speedMultiplier")
                .defineInRange(List.of("farMiner", "speedMultiplier"), 0.2, 0.01, 1.0);
    }

    /**
     * Both toggles are read from the common spec, where the constructor defined them.
     */
    public boolean enabled() { return SpectralConfig.common(enabled); }
    public boolean treasureOnly() { return SpectralConfig.common(treasureOnly); }

    /** The farthest mining range for the given level, in blocks. */
    public int range(int level) { return SpectralConfig.forLevel(ranges, level); }

    /** Far Miner's mining speed, as a fraction of normal. */
    public float speed() { return (float) SpectralConfig.server(speed).doubleValue(); }
}
