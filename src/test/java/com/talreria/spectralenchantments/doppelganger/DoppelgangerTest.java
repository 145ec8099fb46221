/*
 * Checks Doppelganger from the player's side: with the enchanted chestplate on, holding the
 * client's sneak key spawns a decoy, and the test reads which entity each zombie on the server now
 * targets. Each test calls start first, then places zombies with zombie, presses or releases the
 * key with sneak, and finds decoys with ghosts. The sneak helper ticks after every key change, so
 * the checks that follow it see the server's response. The first test covers spawning, the lure
 * radius and fading; the second covers redirecting brain memory and later targets, handing the
 * fight back, and the cooldown.
 */
package com.talreria.spectralenchantments.doppelganger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModEnchantments;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Doppelganger: sneaking summons a decoy that draws the mobs after its owner. */
class DoppelgangerTest {
	/** Keys are the one client's: none stays held into another test. */
	@AfterEach
	void letGo() {
		Minecraft.getInstance().options.keyShift.setDown(false);
	}

	@Test
	void sneakingSummonsADecoyThatLuresNearbyMobsAndFadesOnRelease(@TempDir Path dir) {
		Launcher.Game game = start(dir);
		// Both zombies target the player before the decoy exists. The lure radius must therefore
		// cover 10 blocks but not reach 20.
		Zombie near = zombie(game, 10), far = zombie(game, 20);
		sneak(game, true);
		List<DoppelgangerEntity> ghosts = ghosts(game);
		assertEquals(1, ghosts.size());
		DoppelgangerEntity ghost = ghosts.get(0);
		// The decoy appears exactly where its owner stands.
		assertEquals(game.player().position(), ghost.position());
		assertSame(ghost, near.getTarget(), "in the lure radius");
		assertSame(game.player(), far.getTarget(), "beyond it");
		sneak(game, false);
		// Letting go of sneak does not remove the decoy at once. It fades for FADE_TICKS ticks
		// first.
		assertTrue(ghost.isFading());
		game.tick(DoppelgangerEntity.FADE_TICKS);
		assertTrue(ghost.isRemoved());
	}

	@Test
	void newTargetsGoToTheDecoyUntilTheOwnerHitsAndTheCooldownHolds(@TempDir Path dir) {
		Launcher.Game game = start(dir);
		ServerPlayer player = game.player();
		Zombie brainy = zombie(game, 3);
		// The plain target is cleared, so only the brain's ATTACK_TARGET memory points at the
		// player. This shows the lure rewrites that memory too.
		brainy.setTarget(null);
		brainy.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, player);
		sneak(game, true);
		DoppelgangerEntity ghost = ghosts(game).get(0);
		assertSame(ghost, brainy.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
		// zombie() aims this mob at the player after the decoy is already out, so the redirect
		// must happen as the target is set, not only when the decoy spawns.
		Zombie late = zombie(game, 2);
		assertSame(ghost, late.getTarget(), "a mob choosing the owner near the decoy");

		player.attack(late);
		player.attack(brainy);
		assertSame(player, late.getTarget(), "the fight handed back");
		assertSame(player, brainy.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElseThrow());
		// After the owner has hit this mob, a fresh target of the owner is left alone.
		late.setTarget(player);
		assertSame(player, late.getTarget(), "and never lured again");

		sneak(game, false);
		sneak(game, true);
		// The re-press comes two ticks after release, still in the cooldown, so every decoy found
		// is the fading one.
		assertTrue(ghosts(game).stream().allMatch(DoppelgangerEntity::isFading), "cooling down");
		sneak(game, false);
		// These 20 ticks, plus the two from the release before them, are enough for the cooldown
		// to end.
		game.tick(20);
		sneak(game, true);
		assertEquals(1, ghosts(game).stream().filter(g -> !g.isFading()).count(), "cooled down");
	}

	private static Launcher.Game start(Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ItemStack chest = new ItemStack(Items.DIAMOND_CHESTPLATE);
		// Registry holder for the Doppelganger enchantment, applied at level 1.
		chest.enchant(game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(ModEnchantments.DOPPELGANGER), 1);
		game.player().setItemSlot(EquipmentSlot.CHEST, chest);
		game.tick(2);
		return game;
	}

	/** A zombie some blocks east of the player that has picked the player as its target. */
	private static Zombie zombie(Launcher.Game game, double east) {
		Zombie zombie = new Zombie(EntityType.ZOMBIE, game.level());
		zombie.moveTo(game.player().getX() + east, 0, game.player().getZ(), 0, 0);
		game.level().addFreshEntity(zombie);
		zombie.setTarget(game.player());
		return zombie;
	}

	/** The sneak key pressed or let go, and two ticks for the server to hear of it. */
	private static void sneak(Launcher.Game game, boolean down) {
		game.client().options.keyShift.setDown(down);
		game.tick(2);
	}

	private static List<DoppelgangerEntity> ghosts(Launcher.Game game) {
		// Four blocks around the player's box covers the decoy, which spawns on the player. Fading
		// decoys count until they are removed.
		return game.level().getEntitiesOfClass(DoppelgangerEntity.class, game.player().getBoundingBox().inflate(4));
	}
}
