package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.FarMiner;
import com.talreria.spectralenchantments.network.FarMinePayload;
import com.talreria.spectralenchantments.network.FarMineStatePayload;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/// Client state for far mining: once the crosshair has dwelt on a block beyond normal reach, a
/// spectral tool links to it and mines it while attack is held. Looking away, switching tools
/// or releasing attack breaks the link. Other players' links arrive as state packets.
public final class FarMinerClient {
    /// Ticks a ghost fades in.
    static final int FADE_IN_TICKS = 6;
    /// Ticks a released tool takes to fade.
    static final int FADE_OUT_TICKS = 7;
    /// Ticks a link survives with the crosshair on something else before it is released.
    private static final int LOOK_AWAY_TICKS = 10;

    /// One spectral tool at a block; {@link #miningTick} times its swing, {@link #face} and
    /// {@link #look} orient it.
    static final class Ghost {
        final int entityId;
        final boolean local;
        final BlockPos pos;
        final Direction face;
        final Direction look;
        /// Client tick the ghost appeared at.
        final long startTick;
        /**
         * -1 means not yet mining; an endTick of -1 means the ghost is still active.
         */
        long miningTick = -1;
        long endTick = -1;
        boolean broken;
        /// Consecutive ticks the crosshair has been off this link.
        int lookAway;

        final ItemStack tool;
        /// Glint-stripped {@link #tool} copy the ghost is drawn from.
        final ItemStack ghostTool;
        /// Shovels use their own swing motion (see {@link SpectralToolRenderer#windUp}).
        final boolean shovel;
        /// The hotbar slot a local ghost's tool came from, or -1.
        final int slot;

        /**
         * Remote ghosts pass -1 for slot, so the hotbar check applies only to local links.
         */
        Ghost(int entityId, boolean local, BlockPos pos, Direction face, Direction look, ItemStack tool, int slot) {
            this.entityId = entityId;
            this.local = local;
            this.pos = pos.immutable();
            this.face = face;
            this.look = look;
            this.tool = tool;
            // The copy keeps the glint override off the caller's stack, which stays in tool for
            // item comparisons.
            this.ghostTool = tool.copy();
            this.ghostTool.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
            this.shovel = tool.is(ItemTags.SHOVELS);
            this.slot = slot;
            // Taken from the shared tick counter, so fade-in starts at construction.
            this.startTick = ticks;
        }

        boolean active() {
            return endTick < 0;
        }

        boolean mining() {
            return miningTick >= 0;
        }
    }

    private static final Map<Integer, Ghost> GHOSTS = new HashMap<>();

    /// Client tick counter driving ghost timing.
    static long ticks;

    private FarMinerClient() {
    }

    static Collection<Ghost> all() {
        return GHOSTS.values();
    }

    public static void handleState(FarMineStatePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Packets arriving before a player and level exist are dropped.
        if (mc.player == null || mc.level == null) {
            return;
        }
        Ghost current = GHOSTS.get(payload.entityId());
        if (payload.entityId() == mc.player.getId()) {
            // Own player: the local loop tracks the link itself; a stop only ends the ghost
            // still on that block.
            if (!payload.active() && current != null && current.active() && current.pos.equals(payload.pos())) {
                end(current, payload.broken());
            }
            return;
        }
        if (payload.active()) {
            // A new link replaces any fading ghost of the same player.
            Entity miner = mc.level.getEntity(payload.entityId());
            Ghost ghost = new Ghost(payload.entityId(), false, payload.pos(),
                    payload.face(),
                    miner != null ? miner.getDirection() : Direction.NORTH,
                    payload.tool(), -1);
            // Remote links only arrive once their miner is mining, so they swing from the first
            // tick.
            ghost.miningTick = ticks;
            GHOSTS.put(payload.entityId(), ghost);
        } else if (current != null) {
            end(current, payload.broken());
        }
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops every ghost and any dwell in progress.
        if (mc.level == null || mc.player == null) {
            GHOSTS.clear();
            dwellPos = null;
            return;
        }
        ticks++;
        tickLocal(mc, mc.player);

        Iterator<Ghost> iterator = GHOSTS.values().iterator();
        while (iterator.hasNext()) {
            Ghost ghost = iterator.next();
            if (ghost.active() && !ghost.local) {
                // Remote ghosts end when their block is gone or their miner is no longer known.
                if (mc.level.getBlockState(ghost.pos).isAir()) {
                    end(ghost, true);
                } else if (mc.level.getEntity(ghost.entityId) == null) {
                    end(ghost, false);
                }
            }
            // Ghosts stay through their fade-out before removal; e.g. ended at tick 100, removed
            // at tick 108.
            if (!ghost.active() && ticks - ghost.endTick > FADE_OUT_TICKS) {
                iterator.remove();
            }
        }
    }

    @Nullable
    private static BlockPos dwellPos;
    private static int dwellTicks;

    /// The local link loop: dwell on a block to conjure the ghost, hold attack to mine it, and
    /// release the link when the block breaks, the tool changes, attack is let go or the
    /// crosshair wanders off.
    private static void tickLocal(Minecraft mc, LocalPlayer player) {
        int level = FarMiner.getActiveLevel(player);
        // Normal block breaking takes precedence over far mining.
        boolean nearMining = mc.gameMode != null && mc.gameMode.isDestroying();
        boolean attacking = mc.options.keyAttack.isDown();
        Ghost lock = GHOSTS.get(player.getId());
        // While a local link exists, no new dwell runs; the return below skips it.
        if (lock != null && lock.active()) {
            if (mc.level.getBlockState(lock.pos).isAir()) {
                release(lock, true);
            } else if (level <= 0 || nearMining || player.getInventory().selected != lock.slot
                    || !ItemStack.isSameItem(player.getMainHandItem(), lock.tool)) {
                release(lock, false);
            } else if (lock.mining()) {
                if (attacking) {
                    player.swing(InteractionHand.MAIN_HAND);
                } else {
                    release(lock, false);
                }
            } else {
                // Not mining yet: keep the link only while the crosshair stays on the block,
                // and start mining once attack goes down.
                BlockHitResult hit = farPick(mc, player, level);
                // Resets whenever the crosshair returns to the block; the 11th consecutive tick
                // away releases it.
                lock.lookAway = hit != null && hit.getBlockPos().equals(lock.pos) ? 0 : lock.lookAway + 1;
                if (lock.lookAway > LOOK_AWAY_TICKS) {
                    release(lock, false);
                } else if (attacking && !targetingNear(mc)) {
                    lock.miningTick = ticks;
                    // The server hears of the link only once mining starts; release sends stop
                    // only in that case.
                    PacketDistributor.sendToServer(FarMinePayload.start(lock.pos, lock.face));
                    player.swing(InteractionHand.MAIN_HAND);
                }
            }
            return;
        }

        BlockHitResult hit = level > 0 && !nearMining && !targetingNear(mc)
                ? farPick(mc, player, level) : null;
        if (hit == null) {
            dwellPos = null;
            return;
        }
        // A new target restarts the dwell count from zero.
        if (!hit.getBlockPos().equals(dwellPos)) {
            dwellPos = hit.getBlockPos().immutable();
            dwellTicks = 0;
        }
        // LOCK_TICKS (15) consecutive ticks on one block conjure the ghost. dwellPos is cleared so the next
        // dwell after a release counts from zero.
        if (++dwellTicks >= FarMiner.LOCK_TICKS) {
            dwellPos = null;
            // A copy of the held stack, so later changes to the held stack do not alter what
            // isSameItem compares against.
            GHOSTS.put(player.getId(), new Ghost(player.getId(), true,
                    hit.getBlockPos(), hit.getDirection(), player.getDirection(),
                    player.getMainHandItem().copy(), player.getInventory().selected));
        }
    }

    /// The crosshair is on something within normal reach.
    private static boolean targetingNear(Minecraft mc) {
        return mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS;
    }

    /// Picks a non-air block beyond normal interaction range but within the far reach.
    @Nullable
    private static BlockHitResult farPick(Minecraft mc, LocalPlayer player, int level) {
        HitResult hit = player.pick(FarMiner.reach(player, level), 1, false);
        // Hits within blockInteractionRange are rejected, so far picks never overlap normal reach.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK
                && player.getEyePosition().distanceTo(hit.getLocation()) > player.blockInteractionRange()
                && !mc.level.getBlockState(blockHit.getBlockPos()).isAir()) {
            return blockHit;
        }
        return null;
    }

    /// Ends the local link, telling the server to stop unless the block already broke.
    private static void release(Ghost lock, boolean broken) {
        if (lock.mining() && !broken) {
            PacketDistributor.sendToServer(FarMinePayload.stop());
        }
        end(lock, broken);
    }

    /**
     * Only the first end counts; later calls keep the original endTick and broken flag.
     */
    private static void end(Ghost ghost, boolean broken) {
        if (ghost.active()) {
            ghost.endTick = ticks;
            ghost.broken = broken;
        }
    }
}
