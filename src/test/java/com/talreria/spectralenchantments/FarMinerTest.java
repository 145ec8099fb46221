/*
 * Drives Far Miner the way a client would, through FarMinePayload start and stop messages. The
 * server then mines the target over several ticks without the player moving, within a range that
 * grows with the level, and only with a clear line of sight. A mined block drops its item and
 * wears the tool once. Nearby players get FarMineStatePayload messages for the start and the end,
 * and both refusals tested here tell the miner that its attempt ended.
 */
package com.talreria.spectralenchantments;

import static com.talreria.spectralenchantments.BroadBreakerTest.hold;
import static com.talreria.spectralenchantments.BroadBreakerTest.payloads;
import static com.talreria.spectralenchantments.BroadBreakerTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.network.FarMinePayload;
import com.talreria.spectralenchantments.network.FarMineStatePayload;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FarMinerTest {
	@Test
	void aBlockOutOfReachIsMinedOverTicks(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerLevel level = game.level();
		// The watcher stands near the target and receives the broadcast states; the miner is the
		// game's own player.
		ServerPlayer miner = game.player(), watcher = player(game, "Watcher", 3.5, 3.5);
		ItemStack pick = hold(miner, Items.DIAMOND_PICKAXE, ModEnchantments.FAR_MINER, 1);
		BlockPos target = new BlockPos(0, 1, 7);
		level.setBlock(target, Blocks.STONE.defaultBlockState(), 3);

		PacketDistributor.sendToServer(FarMinePayload.start(target, Direction.NORTH));
		// Far mining runs at a fifth of the usual speed: the stone still stands after 28 ticks and
		// is gone on the 29th.
		game.tick(28);
		assertTrue(level.getBlockState(target).is(Blocks.STONE), "a fifth of the 6 ticks stone takes");
		game.tick(1);
		assertTrue(level.getBlockState(target).isAir());
		assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(target).inflate(1)).size());
		assertEquals(1, pick.getDamageValue());
		List<FarMineStatePayload> seen = payloads(watcher, FarMineStatePayload.class);
		assertEquals(2, seen.size());
		// The start state carries the position and the tool, so watchers can draw the dig.
		assertTrue(seen.get(0).active() && target.equals(seen.get(0).pos()) && seen.get(0).tool().is(Items.DIAMOND_PICKAXE));
		assertTrue(!seen.get(1).active() && seen.get(1).broken());
		assertEquals(List.of(seen.get(1)), payloads(miner, FarMineStatePayload.class), "the miner hears only the end");
	}

	@Test
	void onlyBlocksInRangeAndInSightAreMined(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerLevel level = game.level();
		ServerPlayer miner = game.player();
		hold(miner, Items.DIAMOND_PICKAXE, ModEnchantments.FAR_MINER, 1);
		BlockPos near = new BlockPos(2, 1, 7), far = new BlockPos(0, 1, 10), hidden = new BlockPos(0, 1, -7);
		for (BlockPos pos : List.of(near, far, hidden, new BlockPos(0, 1, -5))) level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);

		assertFalse(FarMiner.start(miner, far, Direction.NORTH), "9.5 blocks from the eyes: past level I's 8 and the slack");
		assertFalse(FarMiner.start(miner, hidden, Direction.SOUTH), "behind a block");
		assertTrue(payloads(miner, FarMineStatePayload.class).stream().allMatch(p -> !p.active() && !p.broken()), "refusals end the client's try");
		assertTrue(FarMiner.start(miner, near, Direction.NORTH));
		// Stopping through the payload ends the dig before near breaks.
		PacketDistributor.sendToServer(FarMinePayload.stop());
		assertFalse(FarMiner.isMining(miner));
		hold(miner, Items.DIAMOND_PICKAXE, ModEnchantments.FAR_MINER, 2);
		assertTrue(FarMiner.start(miner, far, Direction.NORTH));
		// Forty ticks leave near and hidden standing and break far.
		game.tick(40);
		assertTrue(level.getBlockState(near).is(Blocks.STONE) && level.getBlockState(hidden).is(Blocks.STONE));
		assertTrue(level.getBlockState(far).isAir());
	}
}
