/*
 * Turns a single mined block into an area break and keeps the mining pace, tool damage and other
 * players' view consistent with it. A left-click start records the struck face in MiningState, and
 * on the server it also sends a start payload to players tracking the miner. While the player
 * mines, the break speed is scaled down to the slowest block in the area. When the origin breaks,
 * the server breaks each extra block itself, sends the end payload and schedules the remaining
 * durability cost for a later tick. BROADCASTING ties each start payload to at most one end
 * payload.
 */
package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.network.SpectralMiningPayload;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GameMasterBlock;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CommonEvents {
    /**
     * Holds the server players whose start payload has gone out but whose end payload has not.
     * Weak keys let players who are no longer referenced drop out without an explicit removal.
     */
    private static final Set<Player> BROADCASTING = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private CommonEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        switch (event.getAction()) {
            case START -> {
                // Without a face no area can be derived, so nothing is recorded.
                if (event.getFace() == null) return;
                // Remember which face was struck for the break-speed and break handlers.
                MiningState.setTarget(player, event.getPos(), event.getFace());
                if (player instanceof ServerPlayer sp) {
                    // A fresh attack cancels any FarMiner work for this player before the new
                    // broadcast starts.
                    FarMiner.cancel(sp);
                    startBroadcast(sp, event.getPos(), event.getFace());
                }
            }
            case STOP -> {
                // Records the target only when none is stored for this position, so the break
                // handler can still find the face when no START was seen for this block.
                if (event.getFace() != null && MiningState.getFace(player, event.getPos()) == null)
                    MiningState.setTarget(player, event.getPos(), event.getFace());
            }
            case ABORT -> {
                // Clears state only if the aborted block is the tracked one, and ends the
                // broadcast without the broken flag.
                if (MiningState.getFace(player, event.getPos()) != null) MiningState.clear(player);
                if (player instanceof ServerPlayer sp) endBroadcast(sp, false);
            }
            default -> {
            }
        }
    }

    /** Slows mining of the struck block down to the pace of the slowest block in the area. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // getDestroyProgress inside slowestRatio fires BreakSpeed again, and this flag stops that
        // call from recursing.
        if (MiningState.CALCULATING_SPEED.get()) return;
        BlockPos origin = event.getPosition().orElse(null);
        if (origin == null) return;
        Player player = event.getEntity();
        Direction face = MiningState.getFace(player, origin);
        if (face == null) return;
        AreaHelper.Area area = AreaHelper.area(player, origin, face);
        if (area.extras.isEmpty()) return;

        // NaN marks a cached area whose ratio has not been computed yet.
        if (Float.isNaN(area.slowestRatio)) // computed once per cached area
            area.slowestRatio = slowestRatio(player, event.getState(), origin, area.extras);
        // For example, origin progress 0.1 and slowest extra 0.025 give a ratio of 0.25, so the
        // speed is quartered and the origin takes as long as the slowest block.
        if (area.slowestRatio < 1.0f) event.setNewSpeed(event.getNewSpeed() * area.slowestRatio);
    }

    private static float slowestRatio(Player player, BlockState originState, BlockPos origin, List<BlockPos> extras) {
        MiningState.CALCULATING_SPEED.set(true);
        try {
            float self = originState.getDestroyProgress(player, player.level(), origin);
            float slowest = self;
            for (BlockPos pos : extras)
                slowest = Math.min(slowest, player.level().getBlockState(pos).getDestroyProgress(player, player.level(), pos));
            // A self progress of 0, as for an unbreakable origin, yields 1.0 and avoids dividing
            // by zero.
            return self > 0 && slowest < self ? slowest / self : 1.0f;
        } finally {
            MiningState.CALCULATING_SPEED.set(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // fireBlockBreak in breakExtraBlock posts this event again for each extra block.
        if (MiningState.BREAKING_AREA.get()) return; // our own recursion
        if (!(event.getPlayer() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos origin = event.getPos();
        Direction face = MiningState.getFace(player, origin);
        if (face == null) return; // no attack in progress on this block

        endBroadcast(player, true);
        // The extras are read while the face is still stored, because MiningState.clear removes it
        // on the next line.
        List<BlockPos> extras = AreaHelper.getExtraBlocks(player, origin, face);
        MiningState.clear(player);
        if (extras.isEmpty()) return;

        ItemStack tool = player.getMainHandItem();
        // Extra breaks use this copy, so their harvest logic never changes the held stack.
        ItemStack toolSnapshot = tool.copy();
        boolean creative = player.isCreative();

        int broken = 1; // the origin counts as one
        MiningState.BREAKING_AREA.set(true);
        try {
            for (BlockPos pos : extras) {
                if (breakExtraBlock(level, player, pos, toolSnapshot, creative)) broken++;
            }
        } finally {
            MiningState.BREAKING_AREA.set(false);
        }

        // The origin break already cost 1; the rest of the area price is charged later on the server thread,
        // only if the same tool is still held.
        int extraCost = AreaHelper.durabilityCost(broken) - 1;
        if (extraCost > 0 && !creative) {
            level.getServer().tell(new TickTask(level.getServer().getTickCount(), () -> {
                // The identity check charges the cost only if the same stack instance is still in
                // the main hand when the task runs.
                if (!tool.isEmpty() && player.getMainHandItem() == tool)
                    tool.hurtAndBreak(extraCost, player, EquipmentSlot.MAINHAND);
            }));
        }
    }

    /** Breaks one extra block the way ServerPlayerGameMode.destroyBlock does, minus the tool damage. */
    private static boolean breakExtraBlock(ServerLevel level, ServerPlayer player, BlockPos pos, ItemStack tool, boolean creative) {
        BlockState state = level.getBlockState(pos);
        GameType gameType = player.gameMode.getGameModeForPlayer();
        // Uses the snapshot, which is the tool as it was when the origin break began.
        if (!AreaHelper.canAreaMine(level, tool, pos, state)) return false;
        // Permission checks, as for a normal break.
        if (!level.mayInteract(player, pos)) return false;
        if (player.blockActionRestricted(level, pos, gameType)) return false;
        if (state.getBlock() instanceof GameMasterBlock && !player.canUseGameMasterBlocks()) return false;
        if (CommonHooks.fireBlockBreak(level, gameType, player, pos, state).isCanceled()) return false;

        // The block entity is read before removal so that playerDestroy can still use it for
        // drops.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        // Only the mining player receives these break particles.
        player.connection.send(new ClientboundLevelEventPacket(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(state), false));
        // Creative players never harvest drops.
        boolean canHarvest = !creative && destroyed.canHarvestBlock(level, pos, player);
        // If removal fails, the block is not counted toward the durability cost.
        if (!destroyed.onDestroyedByPlayer(level, pos, player, canHarvest, level.getFluidState(pos))) return false;
        block.destroy(level, pos, destroyed);
        if (canHarvest) block.playerDestroy(level, player, pos, destroyed, blockEntity, tool);
        return true;
    }

    private static void startBroadcast(ServerPlayer player, BlockPos origin, Direction face) {
        List<BlockPos> extras = AreaHelper.getExtraBlocks(player, origin, face);
        // Creative mining counts as rate 1.0, so it never starts a broadcast.
        float rate = player.isCreative() ? 1.0f : player.level().getBlockState(origin).getDestroyProgress(player, player.level(), origin);
        if (extras.isEmpty() || rate >= 1.0f) { // nothing to show, or an instant break
            // Also ends any broadcast left over from an earlier block.
            endBroadcast(player, false);
            return;
        }
        BROADCASTING.add(player);
        PacketDistributor.sendToPlayersTrackingEntity(player,
                SpectralMiningPayload.start(player.getId(), origin, face, extras, player.getMainHandItem().copy(), rate));
    }

    private static void endBroadcast(ServerPlayer player, boolean broken) {
        // remove returns true only for a member, so each broadcast ends at most once.
        if (BROADCASTING.remove(player)) {
            PacketDistributor.sendToPlayersTrackingEntity(player, SpectralMiningPayload.end(player.getId(), broken));
        }
    }
}
