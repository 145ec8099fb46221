package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The Enchanting Index book item. Only the toggle is common: it needs a world restart to take
 *  effect. The search cube, the lectern size, the connected-shelf bound and the cooldown are server
 *  settings. */
public final class EnchantingIndexConfig {
    /**
     * Only this toggle is common; the four server settings below are read per use.
     */
    private final ModConfigSpec.BooleanValue enabled;
    private final ModConfigSpec.IntValue radius;
    private final ModConfigSpec.IntValue lecternSize;
    private final ModConfigSpec.IntValue maxConnected;
    private final ModConfigSpec.IntValue cooldown;

    public EnchantingIndexConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
        // The dotted string becomes the path enchantingIndex.enabled in the common file.
        // worldRestart() marks the change as needing a restart before it takes effect.
        enabled = common.comment(
                "Whether the Enchanting Index can be crafted and used. When false its recipe is gone, it leaves the",
                "creative tab and using one does nothing. Takes effect after a restart or /reload."
        ).translation("spectral_enchantments.configuration.enchantingIndex.enabled").worldRestart()
                .define("enchantingIndex.enabled", true);
        radius = server.comment(
                "How far the Enchanting Index looks for enchanted books when used in the air, in blocks each way from the",
                "player (a cube)."
        ).translation("spectral_enchantments.configuration.enchantingIndex.radius")
                .defineInRange(List.of("enchantingIndex", "radius"), 16, 8, 32);
        // Worked example: the default even width of 32 reaches 16 blocks down, north and west and
        // 15 up, south and east, plus the lectern's own block (16 + 15 + 1 = 32).
        lecternSize = server.comment(
                "How wide a cube the Enchanting Index searches when used from a lectern, in blocks. An odd width is",
                "centred on the lectern; an even one reaches a block further down, north and west than up, south and east."
        ).translation("spectral_enchantments.configuration.enchantingIndex.lecternSize")
                .defineInRange(List.of("enchantingIndex", "lecternSize"), 32, 8, 64);
        // Counts shelves and book piles together. The 16 to 4096 range caps the search even when a
        // library is larger.
        maxConnected = server.comment(
                "The most bookshelves (and book piles) one use of the Enchanting Index on a bookshelf searches, nearest",
                "first, when it follows the shelves joined to the one used on. Bounds the work done for huge libraries."
        ).translation("spectral_enchantments.configuration.enchantingIndex.maxConnectedBlocks")
                .defineInRange(List.of("enchantingIndex", "maxConnectedBlocks"), 512, 16, 4096);
        // At 20 ticks a second, the default 40 is 2 seconds and the upper bound of 1200 is one
        // minute.
        cooldown = server.comment(
                "Ticks (20 per second) before the Enchanting Index can be used again after a use, so it can't be",
                "spammed. 0 for none."
        ).translation("spectral_enchantments.configuration.enchantingIndex.cooldownTicks")
                .defineInRange(List.of("enchantingIndex", "cooldownTicks"), 40, 0, 1200);
    }

    /** Whether the Enchanting Index item exists at all. */
    public boolean enabled() { return SpectralConfig.common(enabled); }

    /** How far the Enchanting Index looks for enchanted books when used in the air, as a cube radius in blocks. */
    public int radius() { return SpectralConfig.server(radius); }

    /** How wide a cube the Enchanting Index searches when used from a lectern, in blocks. */
    public int lecternSize() { return SpectralConfig.server(lecternSize); }

    /** The most bookshelves one use of the Enchanting Index on a bookshelf searches, nearest first. */
    public int maxConnected() { return SpectralConfig.server(maxConnected); }

    /** Ticks before the Enchanting Index can be used again after a use. */
    public int cooldownTicks() { return SpectralConfig.server(cooldown); }
}
