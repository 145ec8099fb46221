package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.AreaHelper;
import com.talreria.spectralenchantments.MiningState;
import com.talreria.spectralenchantments.network.SpectralMiningPayload;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Live playback of every active ghost-tool dig, local and remote, driven per client tick: local
 * sessions follow {@link Minecraft#gameMode}, remote ones follow the payloads
 * {@link com.talreria.spectralenchantments.network.SpectralMiningPayload} delivers. Both feed the
 * same {@link Session}s that the tool renderer and the crack overlay read.
 */
public final class SpectralSessions {
    /** Ticks the swing takes to build up when a session starts. */
    static final int FADE_IN_TICKS = 4;
    /** Fade-out ticks after the target broke. */
    static final int BREAK_FADE_TICKS = 7;
    /** Fade-out ticks after a cancelled dig. */
    static final int ABORT_FADE_TICKS = 4;

    /** One active (or ending) session, renderer-facing. */
    static final class Session {
        /**
         * The entity id is the map key, so each entity has at most one session.
         */
        final int entityId;
        final boolean local;
        final BlockPos origin;
        final Direction face;
        final List<BlockPos> extras;
        /** Unglinted copy of the tool for the renderer. */
        final ItemStack ghostTool;
        final boolean shovel;
        /** Remote sessions only: the mining speed the server computed, for the client-side estimate. */
        final float progressPerTick;
        final long startTick;
        /** Tick the session ended at; negative while active. */
        long endTick = -1;
        /** Whether the wind-down was for a broken block (packet flag for remote, inferred for local). */
        boolean broken;
        /** Last crack stage painted, so stages re-send only on change. */
        int lastStage = -1;
        /** This session's own block of crack ids, so simultaneous sessions don't overlap. */
        final int crackBase;

        Session(int entityId, boolean local, BlockPos origin, Direction face, List<BlockPos> extras,
                ItemStack tool, float progressPerTick) {
            this.entityId = entityId;
            this.local = local;
            this.origin = origin;
            this.face = face;
            // The extras are stored as an immutable snapshot. List.copyOf throws on a null
            // element.
            this.extras = List.copyOf(extras);
            // A copy, so turning the glint off never touches the player's own stack.
            this.ghostTool = tool.copy();
            this.ghostTool.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
            this.shovel = tool.is(ItemTags.SHOVELS);
            this.progressPerTick = progressPerTick;
            // Remote progress and the timeout both count from this tick.
            this.startTick = SpectralSessions.ticks;
            this.crackBase = SpectralSessions.allocateCrackIds(this.extras.size());
        }

        boolean active() {
            return endTick < 0;
        }

        /** Ticks from the end until the session is fully faded. */
        int fadeTicks() {
            return broken ? BREAK_FADE_TICKS : ABORT_FADE_TICKS;
        }

        /** Crack overlay id for the given extra block of this session. */
        int crackId(int i) {
            // For i in 0 to extras.size() - 1 this stays inside the block reserved for the
            // session. Base -4 with 3 extras gives -4, -5 and -6.
            return crackBase - i;
        }
    }

    /**
     * Holds active sessions and ended ones that are still fading.
     */
    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    /** Client tick counter backing the remote progress estimate and the fade ages. */
    static long ticks;
    /** Crack ids descend from -1 in blocks of extras, wrapping back to -1 before reaching -2^30. */
    private static int nextCrackId = -1;

    private SpectralSessions() {}

    private static int allocateCrackIds(int count) {
        // Ids run down from -1 in blocks. With 3 extras the first base is -1 (ids -1 to -3) and
        // the next is -4. When a block would pass -2^30, allocation restarts at -1, so ids repeat
        // only after about 2^30 have been handed out.
        if (nextCrackId - count < -0x4000_0000) {
            nextCrackId = -1;
        }
        int base = nextCrackId;
        nextCrackId -= count;
        return base;
    }

    /** Renderer access: current sessions (active and fading). */
    static Collection<Session> all() {
        return SESSIONS.values();
    }

    /** Client entry: start or end a remote session per the S2C payload; local echoes are ignored. */
    public static void handleRemote(SpectralMiningPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The local player's own dig is driven by gameMode in tickLocal, so the server's payload
        // for it is dropped.
        if (mc.player != null && payload.entityId() == mc.player.getId()) {
            return;
        }
        if (payload.active()) {
            // start() replaces any session this entity already has.
            start(new Session(payload.entityId(), false, payload.origin(), payload.face(), payload.extras(),
                    payload.tool(), payload.progressPerTick()));
        } else {
            Session session = SESSIONS.get(payload.entityId());
            if (session != null) {
                end(session, payload.broken());
            }
        }
    }

    /** Drives local sessions off the gameMode, times out remote ones and prunes faded sessions. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // With no world loaded, all sessions are dropped and the tick counter does not advance.
        if (mc.level == null || mc.player == null) {
            SESSIONS.clear();
            return;
        }
        ticks++;
        tickLocal(mc, mc.player);
        Iterator<Session> it = SESSIONS.values().iterator();
        while (it.hasNext()) {
            Session session = it.next();
            if (session.active()) {
                if (mc.level.getBlockState(session.origin).isAir()) {
                    // Target block is gone: end as broken.
                    end(session, true);
                } else if (!session.local
                        && ticks - session.startTick > 40.0f + 1.5f / Math.max(session.progressPerTick, 1.0e-4f)) {
                    // Remote session ran well past its estimate without an end packet.
                    end(session, false);
                } else {
                    updateCracks(mc, session);
                }
            }
            // A session ended earlier in this loop is kept while it fades. A broken session ended
            // at tick 100 is removed at tick 108.
            if (!session.active() && ticks - session.endTick > session.fadeTicks()) {
                it.remove();
            }
        }
    }

    private static void tickLocal(Minecraft mc, Player player) {
        MultiPlayerGameMode gameMode = mc.gameMode;
        Session current = SESSIONS.get(player.getId());
        if (gameMode != null && gameMode.isDestroying()) {
            BlockPos pos = gameMode.destroyBlockPos;
            // The same origin is still being dug, so the running session is kept and its fade-in
            // is not restarted.
            if (current != null && current.active() && current.origin.equals(pos)) {
                return;
            }
            Direction face = MiningState.getFace(player, pos);
            // No face, or no extra blocks in the area, means no ghost session. A running one ends
            // as cancelled.
            List<BlockPos> extras = face == null ? List.of() : AreaHelper.getExtraBlocks(player, pos, face);
            if (extras.isEmpty()) {
                if (current != null && current.active()) {
                    end(current, false);
                }
                return;
            }
            // Local sessions pass 0 progress per tick because progress() reads gameMode directly
            // for them.
            start(new Session(player.getId(), true, pos.immutable(), face, extras, player.getMainHandItem(), 0.0f));
            return;
        }
        if (current != null && current.active()) {
            // Digging stopped: it counts as broken if the origin is now air.
            boolean broken = mc.level.getBlockState(current.origin).isAir();
            end(current, broken);
            if (broken && gameMode != null && gameMode.destroyBlockPos.equals(current.origin)) {
                gameMode.destroyBlockPos = new BlockPos(-1, -1, -1); // reset the stale destroy position
            }
        }
    }

    private static void start(Session session) {
        Session previous = SESSIONS.get(session.entityId);
        if (previous != null) {
            clearCracks(previous); // replaces this entity's earlier session
        }
        SESSIONS.put(session.entityId, session);
        // lastStage starts at -1, so this always paints the first stage.
        updateCracks(Minecraft.getInstance(), session); // paint the initial crack stage
    }

    private static void end(Session session, boolean broken) {
        // Ending is idempotent, because the tick loop and tickLocal can both try to end the same
        // session.
        if (!session.active()) {
            return;
        }
        session.endTick = ticks;
        session.broken = broken;
        clearCracks(session); // only the extra blocks' cracks are ours to clear
    }

    /** The session's current dig progress, 0..1 (exact for local, estimated for remote). */
    static float progress(Minecraft mc, Session session) {
        if (session.local) {
            return mc.gameMode != null ? mc.gameMode.destroyProgress : 0.0f;
        }
        // The +1 shows one step of progress on the start tick. At 0.1 per tick the estimate reads
        // 0.1 on the start tick and 1.0 nine ticks later.
        return Math.min(1.0f, (ticks - session.startTick + 1) * session.progressPerTick);
    }

    private static void updateCracks(Minecraft mc, Session session) {
        // Stages run 0 to 9. A progress of 0.35 gives 3, and 1.0 would give 10, which is clamped
        // to 9.
        int stage = Math.min(9, (int) (progress(mc, session) * 10.0f));
        if (stage == session.lastStage) {
            return;
        }
        session.lastStage = stage;
        for (int i = 0; i < session.extras.size(); i++) {
            // Only the extra blocks are painted here. The origin's cracks are left to the game.
            mc.levelRenderer.destroyBlockProgress(session.crackId(i), session.extras.get(i), stage);
        }
    }

    private static void clearCracks(Session session) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < session.extras.size(); i++) {
            mc.levelRenderer.destroyBlockProgress(session.crackId(i), session.extras.get(i), -1);
        }
        // Resetting makes the next updateCracks repaint even if the stage is unchanged.
        session.lastStage = -1;
    }
}
