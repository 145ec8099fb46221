/*
 * Defines the Curse of Haunting's settings and reads them back. The constructor registers one
 * on/off switch with the common builder and every other setting with the server builder, all under
 * the "hauntingCurse" path. The getters read through SpectralConfig, turn seconds into ticks (20
 * per second) and enforce the orderings between fields when values are read. That read-time step
 * matters because defineInRange bounds each value only on its own. leashDistance combines several
 * of these checked getters into one derived distance.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Timings and distances of the Curse of Haunting: the armor curse that sends a ghost to watch
 * its wearer, the ghosts of monsters wearing it, and the chance of a haunted monster spawning
 * in the Nether.
 */
public final class HauntingCurseConfig {
    /**
     * The only setting in the common builder; every other field here belongs to the server
     * builder.
     */
    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.IntValue appearMin;
    private final ModConfigSpec.IntValue appearMax;
    private final ModConfigSpec.IntValue stareSeconds;
    private final ModConfigSpec.IntValue stareMinDistance;
    private final ModConfigSpec.IntValue stareMaxDistance;
    private final ModConfigSpec.IntValue approachDistance;
    private final ModConfigSpec.IntValue monsterRadius;
    private final ModConfigSpec.IntValue vanishDistance;
    private final ModConfigSpec.IntValue buffRadius;
    private final ModConfigSpec.IntValue buffLevel;
    private final ModConfigSpec.IntValue buffSeconds;
    private final ModConfigSpec.IntValue banishMin;
    private final ModConfigSpec.IntValue banishMax;
    private final ModConfigSpec.IntValue castMin;
    private final ModConfigSpec.IntValue castMax;
    private final ModConfigSpec.BooleanValue monsterGhosts;
    private final ModConfigSpec.IntValue monsterGhostCap;
    private final ModConfigSpec.DoubleValue netherChance;

    /**
     * Both builders must be the ones being assembled for their specs, since each field keeps the
     * handle those define calls return and every getter reads through it later.
     */
    public HauntingCurseConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        this.enabled = SpectralConfig.defineEnabled(common, "hauntingCurse", "Curse of Haunting", "cursed", false);

        // The range bounds this value alone, so appearMin 600 with appearMax 300 passes the spec;
        // appearMaxTicks is what keeps the pair ordered.
        this.appearMin = server
                .comment("While a player wears armor with the Curse of Haunting, the shortest wait before their ghost appears",
                        "(again), in seconds.")
                .translation("spectral_enchantments.configuration.hauntingCurse.appearMinSeconds")
                .defineInRange(List.of("hauntingCurse", "appearMinSeconds"), 180, 10, 2 * 3600);
        this.appearMax = server
                .comment("The longest wait before a haunted player's ghost appears, in seconds. Never less than appearMinSeconds.")
                .translation("spectral_enchantments.configuration.hauntingCurse.appearMaxSeconds")
                .defineInRange(List.of("hauntingCurse", "appearMaxSeconds"), 480, 10, 2 * 3600);
        this.stareSeconds = server
                .comment("How long the ghost stares before it goes, in seconds. Time spent with monsters doesn't count.")
                .translation("spectral_enchantments.configuration.hauntingCurse.stareSeconds")
                .defineInRange(List.of("hauntingCurse", "stareSeconds"), 30, 1, 10 * 60);
        this.stareMinDistance = server.comment("The nearest to the player the ghost appears, in blocks.")
                .translation("spectral_enchantments.configuration.hauntingCurse.stareMinDistance")
                .defineInRange(List.of("hauntingCurse", "stareMinDistance"), 12, 4, 64);
        this.stareMaxDistance = server
                .comment("The farthest from the player the ghost appears, in blocks. Never less than stareMinDistance.")
                .translation("spectral_enchantments.configuration.hauntingCurse.stareMaxDistance")
                .defineInRange(List.of("hauntingCurse", "stareMaxDistance"), 20, 4, 64);
        // The upper bound of 63 sits one below stareMinDistance's top of 64, but the strict "less
        // than" is still enforced only in approachDistance().
        this.approachDistance = server.comment(
                "How close the player can come to a staring ghost before it vanishes, in blocks. Always less than",
                "stareMinDistance.")
                .translation("spectral_enchantments.configuration.hauntingCurse.approachDistance")
                .defineInRange(List.of("hauntingCurse", "approachDistance"), 8, 1, 63);
        this.monsterRadius = server.comment(
                "How close to the player a monster must be for the ghost to leave off staring and go to it, in blocks.")
                .translation("spectral_enchantments.configuration.hauntingCurse.monsterRadius")
                .defineInRange(List.of("hauntingCurse", "monsterRadius"), 16, 1, 64);
        // Ranges to 128 while stareMaxDistance stops at 64; vanishDistance() raises a smaller
        // value to stareMaxDistance + 1.
        this.vanishDistance = server.comment(
                "How far the player can go from a staring ghost before it vanishes, in blocks. Always more than",
                "stareMaxDistance.")
                .translation("spectral_enchantments.configuration.hauntingCurse.vanishDistance")
                .defineInRange(List.of("hauntingCurse", "vanishDistance"), 32, 5, 128);

        // A radius of 0 is accepted by the range.
        this.buffRadius = server.comment(
                "When the ghost casts its spell, how close to the monster it haunts other monsters must be to share its",
                "Speed, Strength or Resistance, in blocks.")
                .translation("spectral_enchantments.configuration.hauntingCurse.buffRadius")
                .defineInRange(List.of("hauntingCurse", "buffRadius"), 5, 0, 32);
        this.buffLevel = server
                .comment("The level of Speed, Strength or Resistance the ghost's spell gives (1 is level I).")
                .translation("spectral_enchantments.configuration.hauntingCurse.buffLevel")
                .defineInRange(List.of("hauntingCurse", "buffLevel"), 1, 1, 5);
        this.buffSeconds = server
                .comment("How long the Speed, Strength or Resistance from the ghost's spell lasts, in seconds.")
                .translation("spectral_enchantments.configuration.hauntingCurse.buffSeconds")
                .defineInRange(List.of("hauntingCurse", "buffSeconds"), 15, 1, 10 * 60);
        this.banishMin = server
                .comment("When a player strikes the ghost, the shortest time it stays gone, in seconds.")
                .translation("spectral_enchantments.configuration.hauntingCurse.banishMinSeconds")
                .defineInRange(List.of("hauntingCurse", "banishMinSeconds"), 10, 1, 10 * 60);
        this.banishMax = server.comment("When a player strikes the ghost, the longest time it stays gone, in seconds. Never less than",
                "banishMinSeconds.")
                .translation("spectral_enchantments.configuration.hauntingCurse.banishMaxSeconds")
                .defineInRange(List.of("hauntingCurse", "banishMaxSeconds"), 20, 1, 10 * 60);
        this.castMin = server.comment(
                "While haunting a monster, the shortest wait between the ghost raising its arms like an evoker casting a",
                "spell, in seconds.")
                .translation("spectral_enchantments.configuration.hauntingCurse.castMinSeconds")
                .defineInRange(List.of("hauntingCurse", "castMinSeconds"), 4, 1, 10 * 60);
        this.castMax = server
                .comment("The longest wait between the ghost's spells, in seconds. Never less than castMinSeconds.")
                .translation("spectral_enchantments.configuration.hauntingCurse.castMaxSeconds")
                .defineInRange(List.of("hauntingCurse", "castMaxSeconds"), 10, 1, 10 * 60);

        // Takes the two-argument define, so this flag has no range, only a default of true.
        this.monsterGhosts = server.comment(
                "Whether a monster wearing armor with the Curse of Haunting has its own ghost beside it. Each ghost is an",
                "extra entity, which adds up where many such monsters gather (mob farms).")
                .translation("spectral_enchantments.configuration.hauntingCurse.monsterGhosts")
                .define(List.of("hauntingCurse", "monsterGhosts"), true);
        this.monsterGhostCap = server.comment(
                "At most this many monsters' ghosts within 32 blocks of each other; past it, a haunted monster has no ghost",
                "(until it next picks a target with fewer about). Keeps mob farms from filling with ghosts.")
                .translation("spectral_enchantments.configuration.hauntingCurse.monsterGhostCap")
                .defineInRange(List.of("hauntingCurse", "monsterGhostCap"), 4, 1, 64);

        // The default of 0.02 is 2 in 100 spawns.
        this.netherChance = server.comment(
                "The chance, from 0 to 1, that a monster spawning in the Nether wears a piece of armor with the Curse of",
                "Haunting. Monsters never spawn with it anywhere else.")
                .translation("spectral_enchantments.configuration.hauntingCurse.netherChance")
                .defineInRange(List.of("hauntingCurse", "netherChance"), 0.02, 0.0, 1.0);
    }

    public boolean enabled() {
        return SpectralConfig.common(enabled);
    }

    /** The shortest wait before a haunted player's ghost appears, in ticks. */
    public int appearMinTicks() {
        // Default 180 s gives 3600 ticks; the top of the range, 7200 s, gives 144000, well inside
        // int.
        return 20 * SpectralConfig.server(appearMin);
    }

    public int appearMaxTicks() {
        // If the stored maximum is below the minimum, for example 120 against 300, the result is
        // 6000 ticks, equal to the minimum, so callers never get a maximum under the minimum.
        return Math.max(20 * SpectralConfig.server(appearMax), appearMinTicks());
    }

    public int stareTicks() {
        // Default 30 s gives 600 ticks.
        return 20 * SpectralConfig.server(stareSeconds);
    }

    /** The nearest to the player the ghost appears, in blocks. */
    public int stareMinDistance() {
        return SpectralConfig.server(stareMinDistance);
    }

    public int stareMaxDistance() {
        // Lifted to stareMinDistance when set lower; for example, min 30 with max 20 returns 30,
        // so the pair always forms a non-empty band.
        return Math.max(SpectralConfig.server(stareMaxDistance), stareMinDistance());
    }

    /** How close a player must come to a staring ghost for it to vanish - always closer than it appears. */
    public int approachDistance() {
        // Capped one block inside stareMinDistance, so the approach limit lies closer than any
        // distance the ghost appears at. With stareMin 12 and approach 20 this returns 11, while
        // the default 8 stays 8. Since stareMinDistance is at least 4, the cap is at least 3, and
        // the result never falls below 1.
        return Math.min(SpectralConfig.server(approachDistance), stareMinDistance() - 1);
    }

    public int monsterRadius() {
        return SpectralConfig.server(monsterRadius);
    }

    /** Twice the larger of vanishDistance and monsterRadius plus buffRadius. */
    public int leashDistance() {
        // Built from the checked getters, not the raw values. Defaults give vanish 32 against 16 +
        // 5 = 21, so 2 × 32 = 64. At the extremes, 128 against 64 + 32 = 96 gives 256.
        return 2 * Math.max(vanishDistance(), monsterRadius() + buffRadius());
    }

    public int vanishDistance() {
        // Raised to at least one block past stareMaxDistance. With stareMax 40 and a stored 32
        // this returns 41; with the defaults, 32 already clears 21 and is kept.
        return Math.max(SpectralConfig.server(vanishDistance), stareMaxDistance() + 1);
    }

    /** How close other monsters must be to the haunted monster to share the ghost's spell, in blocks. */
    public int buffRadius() {
        return SpectralConfig.server(buffRadius);
    }

    public int buffLevel() {
        // Returned as set, where 1 means level I, not as a zero-based amplifier.
        return SpectralConfig.server(buffLevel);
    }

    public int buffTicks() {
        // Default 15 s gives 300 ticks.
        return 20 * SpectralConfig.server(buffSeconds);
    }

    public int banishMinTicks() {
        // Default 10 s gives 200 ticks.
        return 20 * SpectralConfig.server(banishMin);
    }

    public int banishMaxTicks() {
        // Same ordering as appearMaxTicks: default 20 s gives 400 ticks, and a smaller stored
        // maximum collapses to banishMinTicks.
        return Math.max(20 * SpectralConfig.server(banishMax), banishMinTicks());
    }

    /** The shortest wait between a haunting ghost's spells, in ticks. */
    public int castMinTicks() {
        return 20 * SpectralConfig.server(castMin);
    }

    public int castMaxTicks() {
        // Default 10 s gives 200 ticks against a minimum of 80; a smaller stored maximum collapses
        // to castMinTicks.
        return Math.max(20 * SpectralConfig.server(castMax), castMinTicks());
    }

    public boolean monsterGhosts() {
        return SpectralConfig.server(monsterGhosts);
    }

    public int monsterGhostCap() {
        // Returned as stored, 1 to 64.
        return SpectralConfig.server(monsterGhostCap);
    }

    public double netherChance() {
        // Returned as stored, 0.0 to 1.0.
        return SpectralConfig.server(netherChance);
    }
}
