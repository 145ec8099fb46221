package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.network.BranchFindingPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/**
 * Client store for {@link BranchFindingPayload}: maps each broken block to the
 * game-timed window it is drawn in, so a new break refreshes the clock instead of
 * stacking outlines, and a dead window stops drawing.
 */
public final class BranchFindingClient {
    /** Ticks over which a newly broken block fades in its outline. */
    static final int FADE_IN_TICKS = 4;

    /** The game-tick window one break is drawn in. */
    record Highlight(long startTick, long endTick) {}

    /** Broken blocks, and the window each is drawn in. */
    static final Map<BlockPos, Highlight> HIGHLIGHTS = new HashMap<>();
    /** Client tick counter: the highlight clock. */
    static long ticks;
    private static ClientLevel level;

    private BranchFindingClient() {}

    /** Store the reported breaks, refreshing the clock of any already listed. */
    public static void handle(BranchFindingPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        syncLevel(mc.level);
        // Every position in one payload shares a single window, and re-putting a position replaces
        // its older window.
        Highlight highlight = new Highlight(ticks, ticks + payload.durationTicks());
        for (BlockPos pos : payload.positions()) {
            HIGHLIGHTS.put(pos, highlight);
        }
    }

    /** Advance the clock and drop dead windows; the renderer reads only this store. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            HIGHLIGHTS.clear();
            level = null;
            return;
        }
        syncLevel(mc.level);
        // The clock only advances while a level is loaded; windows are measured in these ticks.
        ticks++;
        // The end is exclusive, so a window of duration 0 is dropped on the next tick.
        HIGHLIGHTS.values().removeIf(highlight -> ticks >= highlight.endTick);
    }

    private static void syncLevel(ClientLevel current) {
        // A new level clears the store, so positions from the previous world are never drawn in
        // it.
        if (level != current) {
            HIGHLIGHTS.clear();
            level = current;
        }
    }
}
