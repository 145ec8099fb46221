/*
 * Fires an Explosive Bolts crossbow with different ammunition in the off hand, then checks what
 * the shot left behind. Fire blocks are counted inside a fixed box, and the checks also read
 * zombies' burning, health and effects, and the lit state of candles and campfires. fire enchants
 * a fresh crossbow, charges it, loads it, shoots it and lets the shot land. start passes only
 * server config text to TestGames, so one test can raise the ghast tear's explosion power. zombie
 * places mobs facing the shot, a few blocks out, for the blast, spray or splash to reach.
 */
package com.talreria.spectralenchantments.explosive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.TestGames;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A crossbow with Explosive Bolts loaded with tagged ammunition by the player and fired. */
class ExplosiveBoltsTest {
	@Test
	void fireChargeFliesAsASmallFireball(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		// The off hand is left empty, so the charge must be drawn from inventory slot 5. Starting
		// with two shows that only one is taken.
		game.player().getInventory().setItem(5, new ItemStack(Items.FIRE_CHARGE, 2));
		fire(game, ItemStack.EMPTY);
		assertEquals(1, game.player().getInventory().getItem(5).getCount(), "one charge loaded from the inventory");
		assertTrue(game.level().getEntitiesOfClass(Arrow.class, new AABB(-24, -2, -24, 24, 24, 24)).isEmpty(), "no arrow flies");
		// The fireball leaves one fire block where it lands, not a spread like the blaze rod's.
		assertEquals(1, count(game, Blocks.FIRE), "fire where it struck");
	}

	@Test
	void blazeRodSpraysFireAndBurnsWhatStandsNear(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		// Both zombies share z = 3.5. One is 2.5 blocks along x and burns; the other is at 8.5 and
		// stays beyond the spray.
		Zombie near = zombie(game, 2.5, 3.5), far = zombie(game, 8.5, 3.5);
		fire(game, new ItemStack(Items.BLAZE_ROD));
		assertTrue(near.isOnFire());
		assertFalse(far.isOnFire());
		assertTrue(count(game, Blocks.FIRE) > 10, "a ball of fire");
	}

	@Test
	void ghastTearExplodesWithTheConfiguredPower(@TempDir Path dir) {
		// Server config text raises the ghast tear's explosion power from 1 to 3.
		Launcher.Game game = start(dir, "[explosiveBolts]\nghastExplosionPower = 3\n");
		Zombie zombie = zombie(game, 2.5, 3.5);
		fire(game, new ItemStack(Items.GHAST_TEAR));
		// A fresh zombie has 20 health, so any drop shows the blast reached it.
		assertTrue(zombie.getHealth() < 20, "within reach of a power 3 blast, not of the default 1");
	}

	@Test
	void waterBottleDousesFireCandlesCampfiresAndBurningMobs(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		game.level().setBlockAndUpdate(new BlockPos(2, 0, 2), Blocks.FIRE.defaultBlockState());
		game.level().setBlockAndUpdate(new BlockPos(-2, 0, 3), Blocks.CANDLE.defaultBlockState().setValue(AbstractCandleBlock.LIT, true));
		// The campfire's default state is lit, so it needs no property set.
		game.level().setBlockAndUpdate(new BlockPos(-2, 0, 5), Blocks.CAMPFIRE.defaultBlockState());
		Zombie zombie = zombie(game, 2.5, 4.5);
		// Ten seconds of burning outlasts the few ticks fire waits, so only the splash can put it
		// out.
		zombie.igniteForSeconds(10);
		ItemStack water = new ItemStack(Items.POTION);
		water.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
		fire(game, water);
		assertEquals(0, count(game, Blocks.FIRE));
		assertFalse(AbstractCandleBlock.isLit(game.level().getBlockState(new BlockPos(-2, 0, 3))));
		assertFalse(CampfireBlock.isLitCampfire(game.level().getBlockState(new BlockPos(-2, 0, 5))));
		assertFalse(zombie.isOnFire());
	}

	@Test
	void splashPotionFliesCarryingItsStack(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		Zombie zombie = zombie(game, 1.5, 3.5);
		ItemStack potion = new ItemStack(Items.SPLASH_POTION);
		// A potion with no base potion and no custom colour, only a custom Speed effect lasting
		// 600 ticks at amplifier 0. The effect can only reach the zombie if the thrown entity
		// carries this stack.
		potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(), List.of(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 600, 0))));
		fire(game, potion);
		assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SPEED));
	}

	static Launcher.Game start(Path dir, String server) {
		return TestGames.start(dir, "", server);
	}

	/** Loads the ammunition held in the off hand into an Explosive Bolts crossbow, then fires it a little downwards. */
	static void fire(Launcher.Game game, ItemStack ammo) {
		ServerPlayer player = game.player();
		ItemStack crossbow = new ItemStack(Items.CROSSBOW);
		crossbow.enchant(game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(ModEnchantments.EXPLOSIVE_BOLTS), 1);
		player.setItemInHand(InteractionHand.MAIN_HAND, crossbow);
		player.setItemInHand(InteractionHand.OFF_HAND, ammo);
		// A pitch of 30 degrees tilts the aim down, so the shot lands within the counted box.
		player.setXRot(30);
		player.gameMode.useItem(player, game.level(), crossbow, InteractionHand.MAIN_HAND);
		// 26 ticks outlast the crossbow's 25-tick charge without Quick Charge. Releasing then
		// loads it, and the second use shoots.
		game.tick(26);
		player.releaseUsingItem();
		player.gameMode.useItem(player, game.level(), crossbow, InteractionHand.MAIN_HAND);
		// Five ticks for the projectile to land and its effect to apply.
		game.tick(5);
	}

	static Zombie zombie(Launcher.Game game, double x, double z) {
		Zombie zombie = new Zombie(EntityType.ZOMBIE, game.level());
		// Yaw 180 turns the zombie to face back toward the player.
		zombie.moveTo(x, 0, z, 180, 0);
		game.level().addFreshEntity(zombie);
		return zombie;
	}

	static long count(Launcher.Game game, Block block) {
		long found = 0;
		// betweenClosed includes both corners: 49 × 6 × 49 = 14406 positions, from y = -1 to y =
		// 4.
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-24, -1, -24), new BlockPos(24, 4, 24))) if (game.level().getBlockState(pos).is(block)) found++;
		return found;
	}
}
