/*
 * Puts Springy boots on the player through HighJumpTest's helpers, drops the player from 10
 * blocks, and follows the client's local player through the landing and the bounce. bounce ticks
 * until the local player lands, optionally holding jump in the last 1.5 blocks, then returns the
 * top of the rise. The tests compare that height with the fall and read the server player's health
 * for damage.
 */
package com.talreria.spectralenchantments.boots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModEnchantments;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Springy: a hard landing bounces the local player back up and costs no health. */
class SpringyTest {
	/** Keys are the one client's: none stays held into another test. */
	@AfterEach
	void letGo() {
		Minecraft.getInstance().options.keyShift.setDown(false);
		Minecraft.getInstance().options.keyJump.setDown(false);
	}

	@Test
	void aHardLandingBouncesAndAJumpAsItLandsBouncesHigher(@TempDir Path dir) {
		Launcher.Game game = springy(dir);
		game.player().moveTo(0.5, 10, 0.5, 0, 0);
		// The first bounce must rise between 7 and 7.5 blocks after a fall of 10, close to three
		// quarters.
		double first = bounce(game, false);
		assertTrue(first > 0.7 * 10 && first < 0.75 * 10, "three quarters of the fall: " + first);
		// The second fall starts from the first bounce's peak, and with jump pressed on landing
		// the bounce must reach between 0.9 and 0.95 of that peak.
		double second = bounce(game, true);
		assertTrue(second > 0.9 * first && second < 0.95 * first, "nineteen twentieths of the fall: " + second);
		// Neither landing costs any health.
		assertEquals(20, game.player().getHealth());
	}

	@Test
	void sneakingOrLandingOnAnIgnoredBlockLandsAsNormal(@TempDir Path dir) {
		Launcher.Game game = springy(dir);
		// Holding shift on the client makes the player sneak.
		game.client().options.keyShift.setDown(true);
		game.player().moveTo(0.5, 10, 0.5, 0, 0);
		// Without a bounce the player stays on the floor at y 0, so the peak loop returns 0.
		assertEquals(0, bounce(game, false), "sneaking");
		game.client().options.keyShift.setDown(false);
		// The plain 10-block fall costs 7, taking health from 20 to 13.
		assertEquals(13, game.player().getHealth());
		// Honey replaces the floor block under x 0.5, z 0.5, where the player lands.
		game.level().setBlock(new BlockPos(0, -1, 0), Blocks.HONEY_BLOCK.defaultBlockState(), 3);
		game.player().moveTo(0.5, 10, 0.5, 0, 0);
		assertEquals(0, bounce(game, false), "on honey");
		// Again there is no bounce, and the landing on honey costs 7 more, from 13 to 6.
		assertEquals(6, game.player().getHealth());
	}

	/**
	 * Starts with an empty server config, puts the boots on both sides and ticks twice so they are
	 * in place before any fall.
	 */
	private static Launcher.Game springy(Path dir) {
		Launcher.Game game = HighJumpTest.start(dir, "");
		HighJumpTest.wear(game, EquipmentSlot.FEET, Items.DIAMOND_BOOTS, ModEnchantments.SPRINGY, 1);
		game.tick(2);
		return game;
	}

	/** Falls until the local player lands (pressing jump just before, when timed), then the top of its rise. */
	private static double bounce(Launcher.Game game, boolean timed) {
		LocalPlayer local = game.client().player;
		// One tick runs first, so onGround is read after the game has run past the move.
		game.tick(1);
		for (int i = 0; i < 60 && !local.onGround(); i++) {
			// With timed set, jump is held only below y 1.5, just before touching the floor at 0;
			// the loop gives up after 60 ticks.
			game.client().options.keyJump.setDown(timed && local.getY() < 1.5);
			game.tick(1);
		}
		// Jump is released before the rise, so the height measured comes from the bounce alone.
		game.client().options.keyJump.setDown(false);
		double peak = 0;
		// Keeps ticking while Y is not below the last reading, stopping at the first drop or after
		// 30 ticks; the last reading kept is the peak.
		for (int i = 0; i < 30 && local.getY() >= peak; i++) {
			peak = local.getY();
			game.tick(1);
		}
		return peak;
	}
}
