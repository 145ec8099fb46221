package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.study.EnchantmentStudy;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Studying and copying enchantments onto a book at a lectern. The toggles are common; the chances,
 *  costs, durations and treasure multiplier are server settings. */
public final class EnchantmentStudyConfig {
    /**
     * The master toggle is ANDed into both studyingEnabled() and copyingEnabled(), so switching it
     * off disables both, whatever their own toggles say.
     */
    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.BooleanValue studyingEnabled;
    private final ModConfigSpec.BooleanValue copyingEnabled;
    private final Mode studying;
    private final Mode copying;
    private final ModConfigSpec.DoubleValue treasureMultiplier;

    public EnchantmentStudyConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        enabled = common.comment(
                "Whether enchantments can be studied or copied at a lectern at all. When false neither works, whatever",
                "their own settings say."
        ).translation("spectral_enchantments.configuration.enchantmentStudy.enabled").define("enchantmentStudy.enabled", true);
        studyingEnabled = common.comment(
                "Whether an enchanted item can be studied: used on a lectern holding a blank book and quill, with an",
                "amethyst shard in the off hand, the item is destroyed to write one of its enchantments, at level I, into",
                "the book."
        ).translation("spectral_enchantments.configuration.enchantmentStudy.studying.enabled").define("enchantmentStudy.studying.enabled", true);
        copyingEnabled = common.comment(
                "Whether an enchanted book can be copied: used on a lectern holding a blank book and quill, one of its",
                "enchantments is written, at level I, into the book. The enchanted book is kept."
        ).translation("spectral_enchantments.configuration.enchantmentStudy.copying.enabled").define("enchantmentStudy.copying.enabled", true);
        // Each Mode takes its key twice: once as the config path segment under enchantmentStudy
        // and once as the translation suffix. The doing and to strings only fill in the setting
        // descriptions.
        studying = new Mode(server, "studying", "studying an item", "study an item");
        copying = new Mode(server, "copying", "copying a book", "copy a book");
        // Worked example: at the default multiplier of 2, a treasure enchantment with the default
        // xpCost of 27 costs 54 points.
        treasureMultiplier = server.comment(
                "Multiplies the experience cost when the enchantment studied or copied is a treasure enchantment",
                "(Mending and the like; curses don't count). 1 for no extra cost."
        ).translation("spectral_enchantments.configuration.enchantmentStudy.treasureMultiplier")
                .defineInRange(List.of("enchantmentStudy", "treasureMultiplier"), 2.0, 1.0, 10.0);
    }

    /** Whether an enchanted item can be studied at a lectern. */
    public boolean studyingEnabled() { return SpectralConfig.common(enabled) && SpectralConfig.common(studyingEnabled); }

    /** Whether an enchanted book can be copied at a lectern. */
    public boolean copyingEnabled() { return SpectralConfig.common(enabled) && SpectralConfig.common(copyingEnabled); }

    /** The chance, from 0 to 1, that studying an item at experience {@code level} writes a random curse
     *  instead of its enchantment. It falls to a floor as the player reaches a high level, so a curse is
     *  unlikely (but not impossible) at a high level. */
    public double studyingCurseChance(int level) { return studying.curseChance(level); }

    /** Experience points studying an item costs. */
    public int studyingXpCost() { return SpectralConfig.server(studying.xpCost); }

    /** How long studying an item takes, in ticks. */
    public int studyingDurationTicks() { return SpectralConfig.server(studying.duration); }

    /** The chance, from 0 to 1, that copying a book at experience {@code level} writes a random curse
     *  instead of the enchantment. */
    public double copyingCurseChance(int level) { return copying.curseChance(level); }

    /** Experience points copying a book costs. */
    public int copyingXpCost() { return SpectralConfig.server(copying.xpCost); }

    /** How long copying a book takes, in ticks. */
    public int copyingDurationTicks() { return SpectralConfig.server(copying.duration); }

    /** The multiplier applied to the experience cost when the studied or copied enchantment is one of
     *  the treasure enchantments; 1 for no extra cost. */
    public double treasureMultiplier() { return SpectralConfig.server(treasureMultiplier); }

    /** The settings of one of the two study modes. */
    private static final class Mode {
        /**
         * The two chances are bounded separately to 0 to 1, so nothing here keeps curseChanceMin
         * below curseChanceMax.
         */
        final ModConfigSpec.DoubleValue curseChanceMax;
        final ModConfigSpec.DoubleValue curseChanceMin;
        final ModConfigSpec.IntValue curseChanceMinLevel;
        final ModConfigSpec.IntValue xpCost;
        final ModConfigSpec.IntValue duration;

        Mode(ModConfigSpec.Builder server, String key, String doing, String to) {
            // This prefix must line up with the enchantmentStudy.<key>.enabled toggles defined in
            // the common spec.
            var prefix = "spectral_enchantments.configuration.enchantmentStudy." + key + ".";
            // Going by this description, the defaults fall from 0.1 at level 0 to 0.0005 at level
            // 30. That puts level 15 at about 0.05.
            curseChanceMax = server.comment(
                    "The chance, from 0 to 1, that " + doing + " at level 0 writes a random curse instead of its enchantment.",
                    "The chance falls in a straight line from this to curseChanceMin as the player's level rises to",
                    "curseChanceMinLevel."
            ).translation(prefix + "curseChanceMax").defineInRange(List.of("enchantmentStudy", key, "curseChanceMax"), 0.1, 0.0, 1.0);
            curseChanceMin = server.comment(
                    "The chance, from 0 to 1, that " + doing + " writes a curse at curseChanceMinLevel and above."
            ).translation(prefix + "curseChanceMin").defineInRange(List.of("enchantmentStudy", key, "curseChanceMin"), 0.0005, 0.0, 1.0);
            // The lower bound of 1 means the fall from curseChanceMax to curseChanceMin always
            // spans at least one level.
            curseChanceMinLevel = server.comment(
                    "The experience level at which the curse chance for " + doing + " bottoms out at curseChanceMin."
            ).translation(prefix + "curseChanceMinLevel").defineInRange(List.of("enchantmentStudy", key, "curseChanceMinLevel"), 30, 1, 1000);
            // The default of 27 points is what it takes to go from nothing to level 3. The
            // treasure multiplier is applied on top of this cost.
            xpCost = server.comment(
                    "Experience points " + doing + " costs (27 is what it takes to reach level 3 from nothing).",
                    "Free in creative."
            ).translation(prefix + "xpCost").defineInRange(List.of("enchantmentStudy", key, "xpCost"), 27, 0, 10_000);
            // At 20 ticks a second, the range of 10 to 200 ticks is half a second to 10 seconds.
            // The default 40 is 2 seconds.
            duration = server.comment(
                    "How long use must be held to " + to + ", in ticks (20 a second)."
            ).translation(prefix + "durationTicks").defineInRange(List.of("enchantmentStudy", key, "durationTicks"), 40, 10, 200);
        }

        /**
         * All three settings are read again at each call, so the curve always uses the current
         * server values.
         */
        double curseChance(int level) {
            return EnchantmentStudy.curseChance(level, SpectralConfig.server(curseChanceMax),
                    SpectralConfig.server(curseChanceMin), SpectralConfig.server(curseChanceMinLevel));
        }
    }
}
