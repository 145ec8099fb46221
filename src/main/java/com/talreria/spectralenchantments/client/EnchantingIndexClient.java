package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.index.EnchantingIndex;
import com.talreria.spectralenchantments.network.EnchantingIndexPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/// Client state for the Enchanting Index: the glow overlay entries are removed every tick once
/// they expire or once the block underneath has no book left on their slot.
public final class EnchantingIndexClient {
    /// Ticks a glow eases in.
    static final int FADE_IN_TICKS = 4;
    /// Ticks a glow eases out.
    static final int FADE_OUT_TICKS = 20;

    private EnchantingIndexClient() {
    }

    /// One highlighted book slot, with the client ticks its glow starts and ends at.
    record Glow(BlockPos pos, int slot, int color, long startTick, long endTick) {
    }

    static final List<Glow> GLOWS = new ArrayList<>();

    static long ticks;

    private static ClientLevel level;

    public static void handle(EnchantingIndexPayload payload) {
        Minecraft.getInstance().setScreen(new EnchantingIndexScreen(payload.entries(), payload.truncated(), payload.dye()));
    }

    /// Replaces the glow overlay with the entries' locations, each rendered in the dye's color
    /// or the configured one when no dye is given.
    static void mark(List<EnchantingIndex.Location> locations, Optional<Integer> dye) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        syncLevel(mc.level);
        GLOWS.clear();
        // Expiry in client ticks at 20 per second; e.g. 10 configured seconds at tick 500 ends at
        // tick 700.
        long end = ticks + SpectralClientConfig.indexGlowSeconds() * 20L;
        int color = dye.orElseGet(SpectralClientConfig::indexGlowColor);
        for (EnchantingIndex.Location location : locations) {
            GLOWS.add(new Glow(location.pos(), location.slot(), color, ticks, end));
        }
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            GLOWS.clear();
            level = null;
            return;
        }
        syncLevel(mc.level);
        ticks++;
        if (GLOWS.isEmpty()) {
            return;
        }
        // && binds tighter than ||. A glow on an unloaded block is kept until it expires, because
        // its book slot cannot be checked there.
        GLOWS.removeIf(glow -> ticks >= glow.endTick() || mc.level.isLoaded(glow.pos())
                && !BookSlotShapes.hasBook(mc.level.getBlockState(glow.pos()), glow.slot()));
    }

    /**
     * Glow positions belong to one level, so a level change discards them before new ones are
     * added or ticked.
     */
    private static void syncLevel(ClientLevel current) {
        if (level != current) {
            GLOWS.clear();
            level = current;
        }
    }
}
