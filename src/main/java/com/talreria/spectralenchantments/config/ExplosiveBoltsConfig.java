/*
 * Holds the Explosive Bolts settings. The constructor registers the on/off toggle and the treasure
 * setting on the common builder through the SpectralConfig helpers, and four bounded whole numbers
 * on the server builder, each under the explosiveBolts path with a matching translation key. The
 * accessors read each value back through SpectralConfig.common or SpectralConfig.server, matching
 * the builder it was defined on.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Explosive Bolts: what a fired blaze rod, ghast tear or water bottle does where it lands. The
 *  toggle and treasure setting are common; the amounts are server settings. */
public final class ExplosiveBoltsConfig {
    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.BooleanValue treasureOnly;
    private final ModConfigSpec.IntValue fireRadius;
    private final ModConfigSpec.IntValue burnSeconds;
    private final ModConfigSpec.IntValue ghastPower;
    private final ModConfigSpec.IntValue douseRadius;

    /**
     * Taking both builders lets one object put its toggles in the common spec and its amounts in
     * the server spec.
     */
    public ExplosiveBoltsConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        enabled = SpectralConfig.defineEnabled(common, "explosiveBolts", "Explosive Bolts", "enchanted", true);
        // The last argument is the default; it is true here and for Far Miner, while Gather passes
        // false.
        treasureOnly = SpectralConfig.defineTreasureOnly(common, "explosiveBolts", true);
        // Default 3 blocks, accepted only from 1 to 8.
        fireRadius = server.comment(
                "How far a blaze rod fired by Explosive Bolts sprays fire from where it lands, in blocks."
        ).translation("spectral_enchantments.configuration.explosiveBolts.blazeFireRadius")
                .defineInRange(List.of("explosiveBolts", "blazeFireRadius"), 3, 1, 8);
        burnSeconds = server.comment(
                "How long creatures caught in a blaze rod's spray of fire burn, in seconds."
        ).translation("spectral_enchantments.configuration.explosiveBolts.blazeBurnSeconds")
                .defineInRange(List.of("explosiveBolts", "blazeBurnSeconds"), 5, 1, 60);
        // Bounded 1 to 5, so the fireball is never weaker than a ghast's own (1) and at most a
        // little stronger than a creeper's (3).
        ghastPower = server.comment(
                "Explosion power of the fireball a ghast tear fires (a ghast's own is 1, a creeper's 3)."
        ).translation("spectral_enchantments.configuration.explosiveBolts.ghastExplosionPower")
                .defineInRange(List.of("explosiveBolts", "ghastExplosionPower"), 1, 1, 5);
        // Default 4 blocks, accepted from 1 to 16, a wider span than the fire radius.
        douseRadius = server.comment(
                "How far from where it bursts a water bottle fired by Explosive Bolts puts out fires, in blocks."
        ).translation("spectral_enchantments.configuration.explosiveBolts.waterDouseRadius")
                .defineInRange(List.of("explosiveBolts", "waterDouseRadius"), 4, 1, 16);
    }

    /**
     * Toggles come from SpectralConfig.common and amounts from SpectralConfig.server, each
     * matching the builder its field was defined on.
     */
    public boolean enabled() { return SpectralConfig.common(enabled); }
    public boolean treasureOnly() { return SpectralConfig.common(treasureOnly); }
    public int douseRadius() { return SpectralConfig.server(douseRadius); }
    public int fireRadius() { return SpectralConfig.server(fireRadius); }
    public int burnSeconds() { return SpectralConfig.server(burnSeconds); }
    /** The explosion power of the fireball a ghast tear makes its shot fire (a ghast's own is 1, a creeper's is 3). */
    public int ghastPower() { return SpectralConfig.server(ghastPower); }
}
