/*
 * Checks Branch Finding on the server side. A use of an enchanted axe on leaves becomes a
 * BranchFindingPayload naming the logs reached through those leaves, and each accepted use wears
 * the axe by one. A cooldown refuses uses that come too soon. A second test bounds the leaf search
 * with the maxLeaves server setting and shows that a long search answers a tick after the click.
 */
package com.talreria.spectralenchantments;

import static com.talreria.spectralenchantments.BroadBreakerTest.hold;
import static com.talreria.spectralenchantments.BroadBreakerTest.payloads;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.network.BranchFindingPayload;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BranchFindingTest {
	@Test
	void clickingLeavesShowsTheLogsTheyTouch(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerLevel level = game.level();
		ServerPlayer player = game.player();
		ItemStack axe = hold(player, Items.DIAMOND_AXE, ModEnchantments.BRANCH_FINDING, 1);
		// Builds a solid 3×3×3 cube of leaves; the log column placed next then replaces the cube's
		// two centre blocks at y 2 and 3.
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(2, 2, 2), new BlockPos(4, 4, 4))) level.setBlock(pos.immutable(), Blocks.OAK_LEAVES.defaultBlockState(), 3);
		// The logs at y 0 and 1 sit below the cube with no leaf on any face, so only the two
		// inside the cube should be reported.
		for (int y = 0; y <= 3; y++) level.setBlock(new BlockPos(3, y, 3), Blocks.OAK_LOG.defaultBlockState(), 3);
		// This log sits diagonally past the cube's corner at (4, 2, 4), so it touches the leaves
		// by a corner only.
		level.setBlock(new BlockPos(5, 1, 5), Blocks.OAK_LOG.defaultBlockState(), 3);

		click(game, new BlockPos(2, 4, 2));
		List<BranchFindingPayload> sent = payloads(player, BranchFindingPayload.class);
		assertEquals(1, sent.size());
		assertEquals(Set.of(new BlockPos(3, 2, 3), new BlockPos(3, 3, 3)), Set.copyOf(sent.get(0).positions()),
				"logs sharing a face with the leaves, not those under them or at a corner");
		// 320 ticks, which is sixteen seconds at twenty ticks a second.
		assertEquals(16 * 20, sent.get(0).durationTicks());
		assertEquals(1, axe.getDamageValue());
		// Nineteen ticks after the first use the cooldown still holds; one more tick frees it.
		game.tick(19);
		click(game, new BlockPos(2, 4, 2));
		assertEquals(1, payloads(player, BranchFindingPayload.class).size(), "on cooldown");
		assertEquals(1, axe.getDamageValue());
		game.tick(1);
		// A different leaf of the same cube, so the search again reaches the same logs.
		click(game, new BlockPos(4, 2, 4));
		assertEquals(2, payloads(player, BranchFindingPayload.class).size());
		assertEquals(2, axe.getDamageValue());
	}

	@Test
	void theSearchStopsAtTheLeafBound(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir, "", "[branchFinding]\nmaxLeaves = 5000\n");
		ServerLevel level = game.level();
		// A row of 4200 leaves stays under the 5000 bound, so the search can reach the log at the
		// far end.
		for (int x = 0; x < 4200; x++) level.setBlock(new BlockPos(x, 5, 0), Blocks.OAK_LEAVES.defaultBlockState(), 3);
		BlockPos log = new BlockPos(4200, 5, 0);
		level.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
		for (int x = 0; x < 40; x++) level.setBlock(new BlockPos(x, 5, 10), Blocks.OAK_LEAVES.defaultBlockState(), 3);
		level.setBlock(new BlockPos(40, 5, 10), Blocks.OAK_LOG.defaultBlockState(), 3);
		// The last argument caps how many leaves are visited: the log at x 40 is reached only
		// through the leaf at x 39, which is the 40th leaf.
		assertEquals(List.of(), BranchFinding.search(level, new BlockPos(0, 5, 10), 39), "the 40th leaf touches the log");
		assertEquals(List.of(new BlockPos(40, 5, 10)), BranchFinding.search(level, new BlockPos(0, 5, 10), 40));

		hold(game.player(), Items.DIAMOND_AXE, ModEnchantments.BRANCH_FINDING, 1);
		click(game, new BlockPos(0, 5, 0));
		assertTrue(payloads(game.player(), BranchFindingPayload.class).isEmpty(), "4200 leaves take two ticks");
		game.tick(1);
		assertEquals(List.of(log), payloads(game.player(), BranchFindingPayload.class).get(0).positions());
	}

	/**
	 * Performs a main-hand use on pos as the server receives it, aiming at the block's centre
	 * through its top face.
	 */
	private static void click(Launcher.Game game, BlockPos pos) {
		ServerPlayer player = game.player();
		player.gameMode.useItemOn(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}
}
