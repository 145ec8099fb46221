/*
 * Exercises Broad Breaker through the server's own block-breaking actions. Striking a block with
 * the enchanted pickaxe also breaks a flat area around it, shaped by the struck face and the
 * enchantment level, and skips blocks the tool can't harvest or that can't be broken. Wear for the
 * whole area is charged a tick after the break, and only to the stack still in hand. Digging is
 * slowed to the pace of the slowest block in the area, and other players get a
 * SpectralMiningPayload when a dig starts and when it ends. The player, hold and payloads helpers
 * at the end are shared with the other test classes.
 */
package com.talreria.spectralenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.talreria.spectralenchantments.network.SpectralMiningPayload;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BroadBreakerTest {
	@Test
	void anAreaBreaksWithTheStruckBlock(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerLevel level = game.level();
		// A second player does the mining, so game.player() stays a bystander that receives the
		// broadcast payloads.
		ServerPlayer miner = player(game, "Miner", 5.5, 5.5);
		ItemStack pick = hold(miner, Items.DIAMOND_PICKAXE, ModEnchantments.BROAD_BREAKER, 1);
		// The struck block lies in the ground layer; the cobblestone count below relies on it and
		// its neighbours being stone.
		BlockPos origin = new BlockPos(5, -1, 5), dirt = origin.offset(1, 0, 0), bedrock = origin.offset(0, 0, -1);
		level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), 3);
		level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
		// The 3×3 layer around the origin minus the origin leaves 8 positions, and removing dirt
		// and bedrock leaves 6 extras.
		Set<BlockPos> extras = box(origin, -1, 0, -1, 1, 0, 1);
		extras.removeAll(Set.of(dirt, bedrock));

		miner.gameMode.handleBlockBreakAction(origin, Action.START, Direction.UP);
		game.tick(10);
		miner.gameMode.handleBlockBreakAction(origin, Action.STOP, Direction.UP);
		assertTrue(level.getBlockState(origin).isAir() && extras.stream().allMatch(pos -> level.getBlockState(pos).isAir()));
		assertTrue(level.getBlockState(dirt).is(Blocks.DIRT) && level.getBlockState(bedrock).is(Blocks.BEDROCK), "not for a pickaxe, unbreakable");
		// The origin plus the 6 extras gives the 7 cobblestone drops.
		assertEquals(7, level.getEntitiesOfClass(ItemEntity.class, new AABB(origin).inflate(2)).stream()
				.filter(item -> item.getItem().is(Items.COBBLESTONE)).count(), "each block drops its own");
		assertEquals(1, pick.getDamageValue(), "the struck block's wear");
		// The area's wear is charged on the following tick, which brings the total to 3 for the 7
		// blocks, 2 more than the struck block's 1.
		game.tick(1);
		assertEquals(3, pick.getDamageValue(), "7 blocks cost 3");

		List<SpectralMiningPayload> seen = payloads(game.player(), SpectralMiningPayload.class);
		assertEquals(2, seen.size());
		assertEquals(extras, Set.copyOf(seen.get(0).extras()));
		// The first payload opens the dig and lists the extras; the second closes it as broken.
		assertTrue(seen.get(0).active() && !seen.get(1).active() && seen.get(1).broken());
		assertTrue(payloads(miner, SpectralMiningPayload.class).isEmpty(), "the miner shows its own");
	}

	@Test
	void theAreaFollowsTheStruckFaceAndLevel(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerPlayer player = game.player();
		// Fills a 7×7×7 stone cube, so every area position tested here is harvestable stone.
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-3, 0, -3), new BlockPos(3, 6, 3))) game.level().setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), 3);
		BlockPos origin = new BlockPos(0, 2, 0);
		hold(player, Items.DIAMOND_PICKAXE, ModEnchantments.BROAD_BREAKER, 1);
		// At level 1 the area is a 3×3 square in the plane of the struck face: DOWN gives the
		// horizontal layer, and SOUTH gives the upright x-y plane.
		assertEquals(box(origin, -1, 0, -1, 1, 0, 1), Set.copyOf(AreaHelper.getExtraBlocks(player, origin, Direction.DOWN)));
		assertEquals(box(origin, -1, -1, 0, 1, 1, 0), Set.copyOf(AreaHelper.getExtraBlocks(player, origin, Direction.SOUTH)));
		hold(player, Items.DIAMOND_PICKAXE, ModEnchantments.BROAD_BREAKER, 2);
		// At level 2 on an EAST face the area is a 5×5 square in the y-z plane, spanning y from
		// one below the origin to three above it.
		assertEquals(box(origin, 0, -1, -2, 0, 3, 2), Set.copyOf(AreaHelper.getExtraBlocks(player, origin, Direction.EAST)), "5 wide, one row below");
		game.level().setBlock(origin, Blocks.DIRT.defaultBlockState(), 3);
		assertTrue(AreaHelper.getExtraBlocks(player, origin, Direction.EAST).isEmpty(), "a block the tool can't harvest breaks alone");
		game.level().setBlock(origin, Blocks.STONE.defaultBlockState(), 3);
		player.setShiftKeyDown(true);
		assertTrue(AreaHelper.getExtraBlocks(player, origin, Direction.EAST).isEmpty(), "sneaking mines one block");
	}

	@Test
	void wearIsHalfTheBlocksChargedToTheStackStillHeld(@TempDir Path dir) {
		// Each value is half the block count rounded down, but never below 1: 9 gives 4, 25 gives
		// 12, and 1 to 3 give 1.
		assertEquals(List.of(1, 1, 1, 4, 12), List.of(AreaHelper.durabilityCost(1), AreaHelper.durabilityCost(2), AreaHelper.durabilityCost(3),
				AreaHelper.durabilityCost(9), AreaHelper.durabilityCost(25)));
		Launcher.Game game = TestGames.start(dir);
		ServerPlayer player = player(game, "Miner", 5.5, 5.5);
		ItemStack pick = hold(player, Items.DIAMOND_PICKAXE, ModEnchantments.BROAD_BREAKER, 1);
		BlockPos origin = new BlockPos(5, -1, 5);
		player.gameMode.handleBlockBreakAction(origin, Action.START, Direction.UP);
		game.tick(10);
		player.gameMode.handleBlockBreakAction(origin, Action.STOP, Direction.UP);
		assertTrue(box(origin, -1, 0, -1, 1, 0, 1).stream().allMatch(pos -> game.level().getBlockState(pos).isAir()));
		// Replaces the held stack with a copy before the deferred charge runs; the charge then
		// lands on neither stack.
		player.setItemInHand(InteractionHand.MAIN_HAND, pick.copy());
		game.tick(1);
		assertEquals(1, pick.getDamageValue());
		assertEquals(1, player.getMainHandItem().getDamageValue(), "a swapped-in stack is not charged");
	}

	@Test
	void theStruckBlockMinesAtThePaceOfTheSlowest(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerLevel level = game.level();
		ServerPlayer player = player(game, "Miner", 5.5, 5.5);
		hold(player, Items.DIAMOND_PICKAXE, ModEnchantments.BROAD_BREAKER, 1);
		BlockPos origin = new BlockPos(5, -1, 5), obsidian = origin.offset(1, 0, 1);
		level.setBlock(obsidian, Blocks.OBSIDIAN.defaultBlockState(), 3);
		// Per-tick progress for stone and for obsidian, read before the dig starts.
		float stone = level.getBlockState(origin).getDestroyProgress(player, level, origin);
		float slowest = level.getBlockState(obsidian).getDestroyProgress(player, level, obsidian);
		player.gameMode.handleBlockBreakAction(origin, Action.START, Direction.UP);
		// Once the dig has started, the struck stone reports obsidian's per-tick progress.
		assertEquals(slowest, level.getBlockState(origin).getDestroyProgress(player, level, origin), 1e-6F);
		game.tick(10);
		player.gameMode.handleBlockBreakAction(origin, Action.STOP, Direction.UP);
		assertTrue(level.getBlockState(origin).is(Blocks.STONE), "not yet, where stone alone (" + stone + " a tick) would be done");
		// Aborting sends the closing payload with broken set to false.
		player.gameMode.handleBlockBreakAction(origin, Action.ABORT, Direction.UP);
		List<SpectralMiningPayload> seen = payloads(game.player(), SpectralMiningPayload.class);
		assertTrue(seen.size() == 2 && !seen.get(1).active() && !seen.get(1).broken(), "an aborted dig ends unbroken");
		// A NORTH face puts the area in the x-y plane through the origin's z, which leaves out the
		// obsidian one block further south.
		player.gameMode.handleBlockBreakAction(origin, Action.START, Direction.NORTH);
		assertEquals(stone, level.getBlockState(origin).getDestroyProgress(player, level, origin), 1e-6F, "the side area holds no obsidian");
	}

	/**
	 * Collects every position of the inclusive box of offsets around origin, minus origin itself;
	 * betweenClosed reuses one mutable position, so each one must be made immutable before it is
	 * stored.
	 */
	private static Set<BlockPos> box(BlockPos origin, int x1, int y1, int z1, int x2, int y2, int z2) {
		Set<BlockPos> box = new HashSet<>();
		BlockPos.betweenClosed(origin.offset(x1, y1, z1), origin.offset(x2, y2, z2)).forEach(pos -> box.add(pos.immutable()));
		box.remove(origin);
		return box;
	}

	/**
	 * Builds an extra server player whose UUID is derived from its name, places it at (x, 0, z)
	 * and adds it to the level.
	 */
	static ServerPlayer player(Launcher.Game game, String name, double x, double z) {
		ServerPlayer player = new ServerPlayer(game.server(), game.level(), new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
		player.moveTo(x, 0, z, 0, 0);
		game.level().addFreshEntity(player);
		player.moveFromClient(Vec3.ZERO, Vec3.ZERO, true);
		return player;
	}

	/**
	 * Returns the very stack put into the hand, so tests can read its damage after the game has
	 * worn it.
	 */
	static ItemStack hold(ServerPlayer player, Item item, ResourceKey<Enchantment> enchantment, int enchantmentLevel) {
		ItemStack stack = new ItemStack(item);
		stack.enchant(player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment), enchantmentLevel);
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		return stack;
	}

	/**
	 * Picks out, in send order, the custom payloads of the given type from the packets recorded on
	 * the player's connection.
	 */
	static <T> List<T> payloads(ServerPlayer player, Class<T> type) {
		return player.connection.sent.stream().filter(p -> p instanceof ClientboundCustomPayloadPacket c && type.isInstance(c.payload()))
				.map(p -> type.cast(((ClientboundCustomPayloadPacket) p).payload())).toList();
	}
}
