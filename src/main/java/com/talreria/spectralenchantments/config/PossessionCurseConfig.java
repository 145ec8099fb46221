/*
 * Holds the Curse of Possession's settings. An enable switch is registered with the common
 * builder; health, armor, damage and drop tuning values are registered with the server builder
 * under "possessionCurse". The getters return the values as stored, except that maxHealth() is
 * lifted to minHealth(). itemHealth() and damageMultiplier() narrow their values to float.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * How a possessed weapon holds together: its health comes from what it was worth
 * (durability left for weapons and tools, block hardness for blocks) and what
 * it deals is its own damage - the enchantments included - times a multiplier.
 */
public final class PossessionCurseConfig {
    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.DoubleValue healthPerDurability;
    private final ModConfigSpec.IntValue minHealth;
    private final ModConfigSpec.IntValue maxHealth;
    private final ModConfigSpec.DoubleValue healthPerHardness;
    private final ModConfigSpec.DoubleValue itemHealth;
    private final ModConfigSpec.DoubleValue armor;
    private final ModConfigSpec.DoubleValue damageMultiplier;
    private final ModConfigSpec.DoubleValue dropChance;
    private final ModConfigSpec.DoubleValue dropDurability;

    public PossessionCurseConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        this.enabled = SpectralConfig.defineEnabled(common, "possessionCurse", "Curse of Possession", "cursed", false);

        // With the default of 0.05, an iron sword's 250 durability gives 12.5 and a diamond
        // sword's 1561 gives about 78, above the default maxHealth of 40.
        this.healthPerDurability = server.comment("A possessed weapon's health for each point of durability the weapon had left (an iron sword has",
                        "250, a diamond sword 1561), kept within minHealth and maxHealth.")
                .translation("spectral_enchantments.configuration.possessionCurse.healthPerDurability")
                .defineInRange(List.of("possessionCurse", "healthPerDurability"), 0.05, 0.001, 10.0);
        // An int with a range of 1 to 1024, while the per-durability and per-hardness rates are
        // doubles.
        this.minHealth = server.comment("The least health a possessed weapon (or tool) has, however worn.")
                .translation("spectral_enchantments.configuration.possessionCurse.minHealth")
                .defineInRange(List.of("possessionCurse", "minHealth"), 6, 1, 1024);
        this.maxHealth = server
                .comment("The most health a possessed weapon or block has (40 is 20 hearts, a player's). Never less than minHealth.")
                .translation("spectral_enchantments.configuration.possessionCurse.maxHealth")
                .defineInRange(List.of("possessionCurse", "maxHealth"), 40, 1, 1024);
        // A rate of 0 is allowed. With the default of 4, stone's 1.5 gives 6 and obsidian's 50
        // gives 200, far above the default maxHealth of 40.
        this.healthPerHardness = server.comment("A possessed block's health for each point of its hardness (how long it takes to mine: dirt is 0.5,",
                        "stone 1.5, planks 2, iron blocks 5, obsidian 50), kept within itemHealth and maxHealth.",
                        "Unbreakable blocks get maxHealth.")
                .translation("spectral_enchantments.configuration.possessionCurse.healthPerHardness")
                .defineInRange(List.of("possessionCurse", "healthPerHardness"), 4.0, 0.0, 1024.0);
        // The lower bound of 0.5 keeps this health above zero.
        this.itemHealth = server.comment("The health of a possessed item without durability (neither a tool nor a block).")
                .translation("spectral_enchantments.configuration.possessionCurse.itemHealth")
                .defineInRange(List.of("possessionCurse", "itemHealth"), 1.0, 0.5, 1024.0);
        this.armor = server.comment("A possessed weapon's armor points (a zombie has 2).")
                .translation("spectral_enchantments.configuration.possessionCurse.armor")
                .defineInRange(List.of("possessionCurse", "armor"), 2.0, 0.0, 30.0);
        // A value of 0 is accepted by the range; the default of 1.0 leaves the weapon's damage
        // unchanged.
        this.damageMultiplier = server.comment("Multiplies the damage a possessed weapon deals, which is otherwise the weapon's own (enchantments included).")
                .translation("spectral_enchantments.configuration.possessionCurse.damageMultiplier")
                .defineInRange(List.of("possessionCurse", "damageMultiplier"), 1.0, 0.0, 10.0);
        // The default of 0.10 is one slain weapon in ten.
        this.dropChance = server.comment("The chance, from 0 to 1, that a slain possessed weapon drops the weapon, its curses lifted.")
                .translation("spectral_enchantments.configuration.possessionCurse.dropChance")
                .defineInRange(List.of("possessionCurse", "dropChance"), 0.10, 0.0, 1.0);
        // As a fraction of maximum durability: the default of 0.05 on a diamond sword's 1561 is
        // about 78 points.
        this.dropDurability = server.comment("How much durability a weapon dropped by a slain possessed weapon has left, as a fraction of its",
                        "maximum (at least 1 point). A weapon freed by Ars Nouveau's Dispel keeps the durability it had.")
                .translation("spectral_enchantments.configuration.possessionCurse.dropDurability")
                .defineInRange(List.of("possessionCurse", "dropDurability"), 0.05, 0.0, 1.0);
    }

    public boolean enabled() {
        return SpectralConfig.common(enabled);
    }

    public double healthPerDurability() {
        return SpectralConfig.server(healthPerDurability);
    }

    public int minHealth() {
        return SpectralConfig.server(minHealth);
    }

    public int maxHealth() {
        // A maxHealth set below minHealth is raised to it; min 50 with max 40 returns 50, so the
        // pair never inverts.
        return Math.max(SpectralConfig.server(maxHealth), minHealth());
    }

    public double healthPerHardness() {
        return SpectralConfig.server(healthPerHardness);
    }

    public float itemHealth() {
        // Narrowed to float; every value in the 0.5 to 1024 range is small enough to lose no
        // meaningful precision.
        return SpectralConfig.server(itemHealth).floatValue();
    }

    public double armor() {
        return SpectralConfig.server(armor);
    }

    public float damageMultiplier() {
        // Narrowed to float, like itemHealth; the range is 0 to 10.
        return SpectralConfig.server(damageMultiplier).floatValue();
    }

    public double dropChance() {
        return SpectralConfig.server(dropChance);
    }

    public double dropDurability() {
        return SpectralConfig.server(dropDurability);
    }
}
