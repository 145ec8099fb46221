/*
 * Holds the Springy enchantment's switches and bounce tuning values. The enable and treasure-only
 * flags are registered with the common builder; the fall threshold, the two bounce fractions, the
 * timing window and the speed limit are registered with the server builder under "springy". Each
 * getter returns its value as stored, with no unit conversion and no ordering enforced between
 * fields.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Tuning for the Springy enchantment. */
public final class SpringyConfig {
    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.BooleanValue treasureOnly;
    private final ModConfigSpec.DoubleValue minFall;
    private final ModConfigSpec.DoubleValue restitution;
    private final ModConfigSpec.DoubleValue perfectRestitution;
    private final ModConfigSpec.IntValue perfectWindow;
    private final ModConfigSpec.DoubleValue maxSpeed;

    public SpringyConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        this.enabled = SpectralConfig.defineEnabled(common, "springy", "Springy", "enchanted", true);
        // Defaults to false, where High Jump's treasure-only flag defaults to true.
        this.treasureOnly = SpectralConfig.defineTreasureOnly(common, "springy", false);

        this.minFall = server.comment("Springy only bounces a player who fell farther than this, in blocks.")
                .translation("spectral_enchantments.configuration.springy.minFallDistance")
                .defineInRange(List.of("springy", "minFallDistance"), 3.0, 0.5, 64.0);
        // Straight down with the default of 0.75, a 10-block fall bounces 7.5 blocks.
        this.restitution = server.comment("How high a straight-down Springy bounce goes, as a fraction of the fall (0.5 for half). Landing at an",
                        "angle turns part of the bounce into forward speed.")
                .translation("spectral_enchantments.configuration.springy.restitution")
                .defineInRange(List.of("springy", "restitution"), 0.75, 0.0, 1.0);
        // With the default of 0.95, the same 10-block fall bounces 9.5 blocks.
        this.perfectRestitution = server.comment("How high a Springy bounce goes when the player jumps just as they land, as a fraction of the fall.")
                .translation("spectral_enchantments.configuration.springy.perfectRestitution")
                .defineInRange(List.of("springy", "perfectRestitution"), 0.95, 0.0, 1.0);
        // Counted in ticks; the default of 3 accepts a jump up to three ticks before landing.
        this.perfectWindow = server.comment("How early, in ticks (20 a second), a jump before landing still counts as just as they land. A jump the",
                        "tick after landing counts too. 0 means only the tick they land and the one after.")
                .translation("spectral_enchantments.configuration.springy.perfectWindowTicks")
                .defineInRange(List.of("springy", "perfectWindowTicks"), 3, 0, 20);
        // In blocks per tick, so the default of 2.0 is 40 blocks per second.
        this.maxSpeed = server.comment("The fastest a Springy bounce can launch a player, in blocks per tick. Keeps very long falls from flinging",
                        "players into unloaded chunks.")
                .translation("spectral_enchantments.configuration.springy.maxBounceSpeed")
                .defineInRange(List.of("springy", "maxBounceSpeed"), 2.0, 0.1, 10.0);
    }

    public boolean enabled() {
        return SpectralConfig.common(enabled);
    }

    /** Whether Springy is a treasure enchantment only. */
    public boolean treasureOnly() {
        return SpectralConfig.common(treasureOnly);
    }

    public double minFallDistance() {
        return SpectralConfig.server(minFall);
    }

    public double restitution() {
        return SpectralConfig.server(restitution);
    }

    public double perfectRestitution() {
        return SpectralConfig.server(perfectRestitution);
    }

    public int perfectWindowTicks() {
        // Already in ticks, unlike Haunting's timings, so it is returned without a ×20 conversion.
        return SpectralConfig.server(perfectWindow);
    }

    public double maxBounceSpeed() {
        // Returned in blocks per tick as stored, 0.1 to 10.
        return SpectralConfig.server(maxSpeed);
    }

}
