package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.network.FarMinePayload;
import com.talreria.spectralenchantments.network.FarMineStatePayload;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side bookkeeping for the Far Miner enchantment: which player is breaking
 * which block out of normal reach, how far they've gotten, and the state pushed to clients.
 * <p>
 * Progress is tracked only on the server. The client sends start/cancel requests, the server
 * verifies reach, line of sight and tool, breaks the block, and broadcasts
 * {@link FarMineStatePayload} start/end for the animation.
 */
public final class FarMiner {
	public static final int LOCK_TICKS = 15;
	private static final double RANGE_SLACK = 0.5;

	/**
	 * Items tagged {@code #spectral_enchantments:far_miner_excluded} never far mine.
	 */
	public static final TagKey<Item> EXCLUDED = TagKey.create(Registries.ITEM,
		SpectralEnchantments.id("far_miner_excluded"));

	private static final class Session {
		final ServerLevel level;
		final BlockPos pos;
		final BlockState state;
		/**
		 * The hotbar slot the session was started in; switching slots ends the session.
		 */
		final int slot;
		final ItemStack tool;
		float progress;
		int ticks;
		/**
		 * Starting at -1 makes the first tick always send its stage.
		 */
		int lastStage = -1;

		Session(ServerLevel level, BlockPos pos, BlockState state, int slot, ItemStack tool) {
			this.level = level;
			this.pos = pos;
			this.state = state;
			this.slot = slot;
			this.tool = tool;
		}
	}

	/**
	 * At most one session per player. Weak keys mean an entry never keeps a player object
	 * reachable.
	 */
	private static final Map<ServerPlayer, Session> SESSIONS =
		Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Per player: the game time of the current tick and the number of start requests seen in it,
	 * capped at {@link #MAX_STARTS_PER_TICK} so a flood of start payloads is refused cheaply
	 * before any sight check.
	 */
	private static final Map<ServerPlayer, long[]> STARTS =
		Collections.synchronizedMap(new WeakHashMap<>());
	private static final int MAX_STARTS_PER_TICK = 4;
	/**
	 * How far the corner sight rays sit in from the edges of the face (0.3 from its center).
	 */
	private static final double SIGHT_INSET = 0.2;

	private FarMiner() {}

	/**
	 * The level of far mining available via the given stack, 0 for excluded items.
	 */
	public static int getLevel(Player player, ItemStack stack) {
		if (stack.is(EXCLUDED)) return 0;
		return ModEnchantments.level(player.level(), ModEnchantments.FAR_MINER, stack);
	}

	/**
	 * The Far Miner level of the main hand item, or 0 for spectators, players who may not
	 * build, and players who are sneaking.
	 */
	public static int getActiveLevel(Player player) {
		if (player.isSpectator() || !player.getAbilities().mayBuild || player.isShiftKeyDown()) return 0;
		return getLevel(player, player.getMainHandItem());
	}

	/**
	 * The larger of the player's block interaction range and the configured range for {@code level}.
	 */
	public static double reach(Player player, int level) {
		return Math.max(player.blockInteractionRange(), SpectralConfig.FAR_MINER.range(level));
	}

	/**
	 * Handle an inbound start/cancel from a player.
	 */
	public static void handle(ServerPlayer player, FarMinePayload payload) {
		if (payload.start()) start(player, payload.pos(), payload.face());
		else cancel(player);
	}

	/**
	 * Start breaking {@code pos} for {@code player}: verify reach, line of sight and tool,
	 * replace any existing session, and broadcast the start to trackers. A rejected start is
	 * answered with an end payload so the client drops its local state.
	 */
	public static boolean start(ServerPlayer player, BlockPos pos, Direction face) {
		Session current = SESSIONS.get(player);
		if (current != null && current.pos.equals(pos)) return true; // already mining it, don't reset

		// a bounded number of starts per tick
		long now = player.serverLevel().getGameTime();
		long[] starts = STARTS.computeIfAbsent(player, p -> new long[2]);
		// A new game time resets the counter, so the cap is per tick rather than a running total.
		if (starts[0] != now) {
			starts[0] = now;
			starts[1] = 0;
		}
		// The fifth and later start in one game tick is refused without an end payload. A repeat
		// start on the same block returned above and is not counted.
		if (++starts[1] > MAX_STARTS_PER_TICK) return false;

		// Runs before the checks, so even a rejected start ends the previous session.
		cancel(player); // only ever one session
		ServerLevel level = player.serverLevel();
		int enchantLevel = getActiveLevel(player);
		// never force load an arbitrary position; an unloaded target is rejected below
		BlockState state = level.isLoaded(pos) ? level.getBlockState(pos) : null;
		ItemStack tool = player.getMainHandItem();

		// A negative destroy speed marks an unbreakable block.
		if (enchantLevel <= 0 || state == null || state.isAir()
			|| state.getDestroySpeed(level, pos) < 0
			|| !inRange(player, pos, enchantLevel)
			|| !canSee(player, level, pos, face)
			// the world border, spawn protection, adventure and spectator
			|| !level.getWorldBorder().isWithinBounds(pos)
			|| !level.mayInteract(player, pos)
			|| player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())
			// the item refuses to attack the block
			|| !tool.getItem().canAttackBlock(state, level, pos, player)) {
			PacketDistributor.sendToPlayer(player, FarMineStatePayload.end(player.getId(), pos, false));
			return false;
		}
		// The position is stored immutable because the session compares and uses it every tick.
		SESSIONS.put(player, new Session(level, pos.immutable(), state, player.getInventory().selected, tool));
		PacketDistributor.sendToPlayersTrackingEntity(player,
			FarMineStatePayload.start(player.getId(), pos, face, tool.copy()));
		return true;
	}

	public static boolean isMining(ServerPlayer player) {
		return SESSIONS.containsKey(player);
	}

	/**
	 * Ends the player's current session, if any, without breaking the block.
	 */
	public static void cancel(ServerPlayer player) {
		Session session = SESSIONS.remove(player);
		if (session != null) end(player, session, false);
	}

	/**
	 * The server side reach check: distance from the eye to the nearest point of the block,
	 * plus slack for the client's own estimate.
	 */
	private static boolean inRange(Player player, BlockPos pos, int enchantLevel) {
		double max = reach(player, enchantLevel) + RANGE_SLACK;
		Vec3 eye = player.getEyePosition();
		// This is the closest point of the block to the eye. For example, eye x 10.3 against a
		// block at x 5 clamps to x 6.
		Vec3 nearest = new Vec3(
			Mth.clamp(eye.x, pos.getX(), pos.getX() + 1),
			Mth.clamp(eye.y, pos.getY(), pos.getY() + 1),
			Mth.clamp(eye.z, pos.getZ(), pos.getZ() + 1));
		return eye.distanceToSqr(nearest) <= max * max;
	}

	/**
	 * Line of sight to 5 points on the given face (the center and four points 0.3 from it
	 * towards the corners); one ray that misses everything or hits the target block is enough.
	 */
	private static boolean canSee(ServerPlayer player, ServerLevel level, BlockPos pos, Direction face) {
		Vec3 eye = player.getEyePosition();
		// center of the selected face
		Vec3 center = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
		Direction.Axis axis = face.getAxis();
		// 0.5 - 0.2 = 0.3, so the corner rays are offset ±0.3 on both in-face axes.
		double cornerOffset = 0.5 - SIGHT_INSET;
		double[][] offsets = {
			{0, 0},
			{cornerOffset, cornerOffset},
			{cornerOffset, -cornerOffset},
			{-cornerOffset, cornerOffset},
			{-cornerOffset, -cornerOffset}
		};
		for (double[] offset : offsets) {
			Vec3 target = switch (axis) {
				// Each case moves the point only along the two axes lying in the face. The offset
				// along the face normal stays 0.
				case X -> center.add(0, offset[0], offset[1]);
				case Y -> center.add(offset[0], 0, offset[1]);
				case Z -> center.add(offset[0], offset[1], 0);
			};
			// nudge the end point just inside the block so the ray reaches it
			target = target.subtract(Vec3.atLowerCornerOf(face.getNormal()).scale(0.01));
			// OUTLINE hits the same shapes the player targets. Fluid NONE lets water and lava not
			// block sight.
			BlockHitResult hit = level.clip(new ClipContext(eye, target, ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE, player));
			// A MISS means nothing stood between the eye and the point.
			if (hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pos)) return true;
		}
		return false;
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			Session session = SESSIONS.get(player);
			if (session != null) tick(player, session);
		}
	}

	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Logging out clears the crack and tells trackers the session ended.
		if (event.getEntity() instanceof ServerPlayer player) cancel(player);
	}
	/**
	 * One tick of server authoritative break progress:
	 * <ul>
	 *   <li>re-verify dimension, block, level, slot, tool and reach every tick; any change ends
	 *       the session,</li>
	 *   <li>progress accrues by the configured speed, or completes at once in creative,</li>
	 *   <li>a hit sound plays every 4 ticks and the crack stage is sent when it changes,</li>
	 *   <li>at full progress the block is broken through the player's game mode.</li>
	 * </ul>
	 */
	private static void tick(ServerPlayer player, Session session) {
		ServerLevel level = session.level;
		BlockState current = level.getBlockState(session.pos);
		int enchantLevel = getActiveLevel(player);
		ItemStack held = player.getMainHandItem();
		// Only the block type is compared, so a state change on the same block keeps the session.
		// If the block turned to air some other way, the end is reported as broken.
		if (player.level() != level || !player.isAlive()
			|| !current.is(session.state.getBlock())
			|| enchantLevel <= 0
			|| player.getInventory().selected != session.slot
			|| !ItemStack.isSameItem(held, session.tool)
			|| !inRange(player, session.pos, enchantLevel)) {
			SESSIONS.remove(player);
			end(player, session, current.isAir());
			return;
		}

		// In creative, adding 1.0 finishes on the first tick.
		session.progress += player.isCreative() ? 1.0f
			: baseProgress(player, current, level, session.pos) * SpectralConfig.FAR_MINER.speed();
		// Plays at ticks 0, 4, 8 and so on. A block volume of 1.0 gives 0.25, at half pitch.
		if (session.ticks++ % 4 == 0) {
			SoundType sound = current.getSoundType(level, session.pos, player);
			level.playSound(null, session.pos, sound.getHitSound(), SoundSource.BLOCKS,
				(sound.getVolume() + 1.0f) / 8.0f, sound.getPitch() * 0.5f);
		}
		if (session.progress < 1.0f) {
			// Stages run 0..9. For example, progress 0.47 gives stage 4.
			int stage = Math.min(9, (int) (session.progress * 10.0f));
			if (stage != session.lastStage) {
				session.lastStage = stage;
				level.destroyBlockProgress(crackId(player), session.pos, stage);
			}
			return;
		}

		// The session is removed before breaking, so it is gone whether or not destroyBlock
		// succeeds, and the next tick does nothing.
		SESSIONS.remove(player);
		level.destroyBlockProgress(crackId(player), session.pos, -1);
		boolean broken = player.gameMode.destroyBlock(session.pos);
		if (broken) {
			// break particles and sound for the mining player
			player.connection.send(new ClientboundLevelEventPacket(LevelEvent.PARTICLES_DESTROY_BLOCK, session.pos, Block.getId(current), false));
		}

		sendEnd(player, session.pos, broken);
	}

	/**
	 * {@link BlockState#getDestroyProgress} with the underwater and airborne slowdowns undone.
	 */
	private static float baseProgress(ServerPlayer player, BlockState state, ServerLevel level, BlockPos pos) {
		float progress = state.getDestroyProgress(player, level, pos);
		// Undoes the underwater slowdown by dividing by the submerged mining speed attribute. For
		// example, 0.2 gives progress times 5. The > 0 check avoids dividing by zero.
		if (player.isEyeInFluid(FluidTags.WATER)) {
			double submerged = player.getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
			if (submerged > 0) progress /= (float) submerged;
		}
		// Undoes the airborne divide-by-5, so mining while flying or falling runs at ground speed.
		if (!player.onGround()) progress *= 5.0f;
		return progress;
	}

	private static void end(ServerPlayer player, Session session, boolean broken) {
		session.level.destroyBlockProgress(crackId(player), session.pos, -1);
		sendEnd(player, session.pos, broken);
	}

	private static void sendEnd(ServerPlayer player, BlockPos pos, boolean broken) {
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
			FarMineStatePayload.end(player.getId(), pos, broken));
	}

	/**
	 * Offsetting from Integer.MIN_VALUE keeps the far mine crack apart from the one the player's
	 * own normal mining uses, while staying unique per player. For example, id 42 gives
	 * -2147483606.
	 */
	private static int crackId(Player player) {
		return Integer.MIN_VALUE + player.getId();
	}

	/**
	 * Progress of the player's active far mine, or null if there is none.
	 */
	@Nullable
	public static Float progress(ServerPlayer player) {
		Session session = SESSIONS.get(player);
		return session != null ? session.progress : null;
	}
}
