/*
 * Each test starts a whole server and client through TestGames with its own config text, then
 * checks curse behaviour from the outside. The behaviours covered are revealing curses, the Cursed
 * effect and its lock on items, possessed weapons, haunting ghosts and haunted armour on Nether
 * spawns. A test drives the game with game.tick and with vanilla menu clicks, uses, attacks and
 * drops. It then asserts on items, entities, effects and the client's overlay message. start must
 * run first in every test, because stop ends the game after each one and the cursed helper reads
 * the enchantment registry from the running server.
 */
package com.talreria.spectralenchantments.curse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.talreria.spectralenchantments.ModEffects;
import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.TestGames;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Curses revealed in a player's inventory, and the Cursed effect that locks them. */
class CursesTest {
	/**
	 * Set by start in each test and read by the add and cursed helpers; stop ends it after every
	 * test.
	 */
	private Launcher.Game game;

	@Test
	void pickingUpACursedItemRevealsItAndCursesThePlayer(@TempDir Path dir) {
		// cursedSeconds = 5 is 100 ticks, and the duration check below accepts 100 with up to 2
		// ticks of drift.
		game = start(dir, "[curses]\ncursedSeconds = 5\n");
		ServerPlayer player = game.player();
		ItemStack sword = cursed(new ItemStack(Items.DIAMOND_SWORD), "minecraft:vanishing_curse");
		game.level().addFreshEntity(new ItemEntity(game.level(), player.getX(), player.getY(), player.getZ(), sword, 0, 0, 0));
		// Two ticks give the item entity time to land in the empty hotbar slot 0.
		game.tick(2);
		ItemStack held = player.getInventory().getItem(0);
		assertTrue(held.is(Items.DIAMOND_SWORD), "picked up");
		assertTrue(Curses.isRevealed(held));
		assertEquals(100, player.getEffect(ModEffects.CURSED).getDuration(), 2);
		assertEquals("message.spectral_enchantments.cursed.start", game.client().gui.overlayMessageString.getString());

		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
		player.gameMode.useItem(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
		// Drinking milk takes 32 ticks in vanilla, so 40 ticks finish it, and the Cursed effect
		// must outlast the clear.
		game.tick(40);
		assertTrue(player.getMainHandItem().is(Items.BUCKET), "drunk");
		assertTrue(player.hasEffect(ModEffects.CURSED), "milk does not cure it");
		// A further 100 ticks run past the 100-tick duration.
		game.tick(100);
		assertFalse(player.hasEffect(ModEffects.CURSED), "runs out");
	}

	@Test
	void aCursedPlayerCannotPartWithACursedItem(@TempDir Path dir) {
		game = start(dir, "[curses]\ncursedSeconds = 10\n");
		ServerPlayer player = game.player();
		ItemStack sword = cursed(new ItemStack(Items.DIAMOND_SWORD), "minecraft:binding_curse");
		player.setItemInHand(InteractionHand.MAIN_HAND, sword);
		game.tick(1);

		// With the binding curse in hand and Cursed on, each way of parting with the sword must
		// fail: tossing it, giving it to a frame, stand or allay, using it on a lectern, and
		// swapping it in the menu.
		assertFalse(player.drop(false), "tossed");
		assertTrue(player.getMainHandItem().is(Items.DIAMOND_SWORD), "came back");
		assertEquals("message.spectral_enchantments.cursed.locked", game.client().gui.overlayMessageString.getString());
		ItemFrame frame = add(new ItemFrame(EntityType.ITEM_FRAME, game.level()), 1.4);
		ArmorStand stand = add(new ArmorStand(EntityType.ARMOR_STAND, game.level()), 0);
		Allay allay = add(new Allay(EntityType.ALLAY, game.level()), 1);
		for (Entity taker : List.of(frame, stand, allay)) assertEquals(InteractionResult.FAIL, player.interactOn(taker, InteractionHand.MAIN_HAND));
		// Flag 3 both updates neighbours and sends the change to clients; the hit below aims at
		// the lectern's north face.
		game.level().setBlock(new BlockPos(0, 0, 2), Blocks.LECTERN.defaultBlockState(), 3);
		BlockHitResult lectern = new BlockHitResult(new Vec3(0.5, 0.5, 2), Direction.NORTH, new BlockPos(0, 0, 2), false);
		assertEquals(InteractionResult.FAIL, player.gameMode.useItemOn(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, lectern));
		player.getInventory().setItem(9, new ItemStack(Items.APPLE));
		// Menu slot 9 is inventory slot 9 and menu slot 36 is hotbar slot 0, the main hand. The
		// first click lifts the apple onto the cursor, and the second tries to swap it for the
		// sword.
		player.inventoryMenu.clicked(9, 0, ClickType.PICKUP, player);
		player.inventoryMenu.clicked(36, 0, ClickType.PICKUP, player);
		assertTrue(player.inventoryMenu.getCarried().is(Items.APPLE), "the apple is not swapped onto it");
		// Puts the apple back so the cursor is empty for the rest of the test.
		player.inventoryMenu.clicked(9, 0, ClickType.PICKUP, player);

		// 200 ticks outlast the 10-second (200-tick) Cursed effect that began at the first tick.
		game.tick(200);
		assertEquals(InteractionResult.CONSUME, player.interactOn(frame, InteractionHand.MAIN_HAND));
		assertTrue(frame.getItem().is(Items.DIAMOND_SWORD), "the curse lifted, the frame takes it");
		// The stand and allay stay empty because their earlier interactions failed.
		assertTrue(stand.getMainHandItem().isEmpty() && allay.getMainHandItem().isEmpty());
	}

	@Test
	void aPossessedWeaponStrikesItsVictimAndMayDropFreed(@TempDir Path dir) {
		// dropChance = 1.0 makes the freed drop certain, so the lookup after the fight needs no
		// retry.
		game = start(dir, "[possessionCurse]\ndropChance = 1.0\n");
		ServerPlayer player = game.player();
		player.setItemInHand(InteractionHand.MAIN_HAND, cursed(new ItemStack(Items.DIAMOND_SWORD), "spectral_enchantments:possession_curse"));
		game.tick(1);
		assertTrue(player.getMainHandItem().isEmpty(), "taken out of the hand");
		PossessedWeaponEntity weapon = game.level().getEntitiesOfClass(PossessedWeaponEntity.class, player.getBoundingBox().inflate(8)).get(0);
		assertSame(player, weapon.getTarget());
		assertFalse(player.hasEffect(ModEffects.CURSED));
		game.tick(10);
		// Full health of 20 minus the diamond sword's 7 attack damage gives 13, so exactly one hit
		// landed in 10 ticks.
		assertEquals(20 - 7, player.getHealth(), "struck once with the sword's 7");

		// Amplifier 4 is Resistance V, which cancels all damage, so the player survives the fight
		// below.
		player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1000, 4));
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
		// Each 13-tick wait lets the player's attack recharge fully, since a diamond sword's
		// attack speed of 1.6 needs 12.5 ticks. The 20 rounds bound the loop if the weapon never
		// dies.
		for (int i = 0; i < 20 && weapon.isAlive(); i++) {
			game.tick(13);
			player.attack(weapon);
		}
		// One more tick for the drop to appear after the weapon's death.
		game.tick(1);
		ItemEntity drop = game.level().getEntitiesOfClass(ItemEntity.class, new AABB(weapon.blockPosition()).inflate(4)).get(0);
		assertTrue(drop.getItem().is(Items.DIAMOND_SWORD));
		assertFalse(Curses.hasCurse(drop.getItem()));
		assertTrue(ModEnchantments.has(game.level(), ModEnchantments.ANIMATED, drop.getItem()), "freed into Animated");
		// A damage value of 1561 - 78 leaves 78 of the diamond sword's 1561 durability.
		assertEquals(1561 - 78, drop.getItem().getDamageValue());
	}

	@Test
	void hauntedArmourBringsAGhostThatEscortsAMonsterUntilAHitBanishesIt(@TempDir Path dir) {
		game = start(dir, "[hauntingCurse]\ncastMinSeconds = 1\ncastMaxSeconds = 1\n");
		ServerPlayer player = game.player();
		player.getInventory().setItem(9, cursed(new ItemStack(Items.DIAMOND_HELMET), "spectral_enchantments:haunting_curse"));
		// Menu slot 5 is the helmet slot, so these two clicks move the helmet from inventory slot
		// 9 onto the head.
		player.inventoryMenu.clicked(9, 0, ClickType.PICKUP, player);
		player.inventoryMenu.clicked(5, 0, ClickType.PICKUP, player);
		game.tick(1);
		HauntingGhostEntity ghost = Haunting.ghostOf(player);
		double distance = Math.sqrt(ghost.distanceToSqr(player));
		// The assertion accepts any distance from 12 to 20 blocks, taken as the square root of the
		// squared distance.
		assertTrue(distance >= 12 && distance <= 20, "at the configured distance: " + distance);

		Zombie zombie = EntityType.ZOMBIE.spawn(game.level(), null, null, new BlockPos(4, 0, 0), MobSpawnType.COMMAND, false, false);
		zombie.setHealth(10);
		// Within 100 ticks the ghost must take the zombie as its focus and stay within 2 blocks
		// (squared distance under 4). It must also heal the zombie past 10 and give it at least
		// one of the three effects.
		game.tick(100);
		assertSame(zombie, ghost.focus());
		assertTrue(ghost.distanceToSqr(zombie) < 4, "escorts it");
		assertTrue(zombie.getHealth() > 10, "healed");
		assertTrue(List.of(MobEffects.MOVEMENT_SPEED, MobEffects.DAMAGE_BOOST, MobEffects.DAMAGE_RESISTANCE).stream().anyMatch(zombie::hasEffect), "buffed");

		player.attack(ghost);
		assertTrue(ghost.isRemoved(), "banished");
		game.tick(20);
		// Accepts a timer of 180 to 400 ticks, that is 200 to 400 less at most the 20 ticks just
		// run.
		assertTrue(Haunting.timer(player) >= 200 - 20 && Haunting.timer(player) <= 400, "back after the banishment: " + Haunting.timer(player));
	}

	@Test
	void onlyWornArmourAndChangedStacksOfAffectedPlayersAreRevealed(@TempDir Path dir) {
		// cursedSeconds = 0 lets the test check that revealing alone brings no effect and no
		// message.
		game = start(dir, "[curses]\ncursedSeconds = 0\n");
		ServerPlayer player = game.player();
		// Clears any earlier overlay message, so the null check later sees only what this test
		// causes.
		game.client().gui.setOverlayMessage(null, false);
		ItemStack boots = cursed(new ItemStack(Items.DIAMOND_BOOTS), "minecraft:binding_curse");
		ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
		player.getInventory().setItem(9, boots);
		player.getInventory().setItem(0, sword);
		game.tick(2);
		// Boots in inventory slot 9 are carried, not worn, so they stay hidden after two ticks.
		assertFalse(Curses.isRevealed(boots), "armour only counts worn");
		player.inventoryMenu.clicked(9, 0, ClickType.PICKUP, player);
		// Menu slot 8 is the feet slot, so these two clicks put the boots on.
		player.inventoryMenu.clicked(8, 0, ClickType.PICKUP, player);
		// Curses the stack already in hotbar slot 0 in place, because cursed returns the same
		// object.
		cursed(sword, "minecraft:vanishing_curse");
		game.tick(1);
		assertTrue(Curses.isRevealed(player.getItemBySlot(EquipmentSlot.FEET)));
		assertFalse(Curses.isRevealed(sword), "changed in place, left to the full scan");
		// 20 more ticks give the full scan time to reach the sword.
		game.tick(20);
		assertTrue(Curses.isRevealed(sword));
		assertFalse(player.hasEffect(ModEffects.CURSED) || game.client().gui.overlayMessageString != null, "0 seconds: no effect, no message");

		player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
		ItemStack axe = cursed(new ItemStack(Items.DIAMOND_AXE), "minecraft:vanishing_curse");
		player.getInventory().setItem(1, axe);
		// 21 ticks is longer than the 20 that revealed the sword, so a hidden axe here is not a
		// matter of timing.
		game.tick(21);
		assertFalse(Curses.isRevealed(axe), "creative players are not affected");
	}

	@Test
	void onlyTheCursedPlayersOwnInventoryTakesALockedItem(@TempDir Path dir) {
		game = start(dir, "");
		ServerPlayer player = game.player();
		ItemStack sword = cursed(new ItemStack(Items.DIAMOND_SWORD), "minecraft:binding_curse");
		player.setItemInHand(InteractionHand.MAIN_HAND, sword);
		game.tick(1);
		// A slot of a plain 27-slot container, outside any player's inventory.
		Slot chest = new Slot(new SimpleContainer(27), 0);
		// A second player, never added to the level; it only provides another inventory menu and
		// an uncursed player.
		ServerPlayer other = new ServerPlayer(game.server(), game.level(), new GameProfile(UUID.randomUUID(), "Other"));
		// mayPlace must allow the cursed item only in the cursed player's own inventory, while an
		// uncursed stack or an uncursed player may go to the chest.
		assertTrue(Curses.mayPlace(player, player.inventoryMenu.getSlot(9), sword));
		assertFalse(Curses.mayPlace(player, chest, sword));
		assertFalse(Curses.mayPlace(player, other.inventoryMenu.getSlot(9), sword), "another's inventory");
		assertTrue(Curses.mayPlace(player, chest, new ItemStack(Items.DIAMOND_SWORD)), "no curse");
		assertTrue(Curses.mayPlace(other, chest, sword), "not cursed");

		// ClickType.THROW with button 1 throws the whole stack from menu slot 36, the main hand.
		player.inventoryMenu.clicked(36, 1, ClickType.THROW, player);
		assertTrue(player.getMainHandItem().is(Items.DIAMOND_SWORD), "thrown from the menu, it comes back");
		player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
		assertTrue(player.drop(false), "a creative player is not locked");
	}

	@Test
	void possessionWaitsOutPeacefulAndTakesItsHealthFromTheWeapon(@TempDir Path dir) {
		game = start(dir, "");
		// Peaceful difficulty must hold off possession, so after 25 ticks the very same stack is
		// still in hand and unrevealed.
		game.server().setDifficulty(Difficulty.PEACEFUL, true);
		ServerPlayer player = game.player();
		ItemStack sword = cursed(new ItemStack(Items.DIAMOND_SWORD), "spectral_enchantments:possession_curse");
		// A damage value of 1361 leaves 200 durability, which at 0.05 health each gives the 10 max
		// health asserted below.
		sword.setDamageValue(1561 - 200);
		player.setItemInHand(InteractionHand.MAIN_HAND, sword);
		game.tick(25);
		assertSame(sword, player.getMainHandItem());
		assertFalse(Curses.isRevealed(sword));
		game.server().setDifficulty(Difficulty.NORMAL, true);
		game.tick(20);
		assertTrue(player.getMainHandItem().isEmpty(), "possessed at the next full scan");
		PossessedWeaponEntity weapon = game.level().getEntitiesOfClass(PossessedWeaponEntity.class, player.getBoundingBox().inflate(8)).get(0);
		assertEquals(10, weapon.getMaxHealth(), "200 durability left at 0.05 each");
		assertEquals(10, weapon.getHealth());
	}

	@Test
	void theGhostStaresItsTimeAndAMobsHitCallsItBackUnlessBanished(@TempDir Path dir) {
		// stareSeconds = 1 is 20 ticks, well inside the 40 waited. Appearance times of 10 s both
		// ways fix the next wait at 200 ticks.
		game = start(dir, "[hauntingCurse]\nstareSeconds = 1\nappearMinSeconds = 10\nappearMaxSeconds = 10\n");
		ServerPlayer player = game.player();
		player.setItemSlot(EquipmentSlot.CHEST, cursed(new ItemStack(Items.DIAMOND_CHESTPLATE), "spectral_enchantments:haunting_curse"));
		game.tick(1);
		HauntingGhostEntity first = Haunting.ghostOf(player);
		game.tick(40);
		assertTrue(first.isRemoved(), "stared its time");
		// Must read above 140 and at most 200: the 200-tick wait, counted down by at most 60 of
		// the ticks that have run.
		assertTrue(Haunting.timer(player) > 140 && Haunting.timer(player) <= 200, "next in 10 s: " + Haunting.timer(player));

		// The zombie stands 20 blocks away, so a ghost beside it must have been called there by
		// the hit.
		Zombie zombie = EntityType.ZOMBIE.spawn(game.level(), null, null, new BlockPos(0, 0, -20), MobSpawnType.COMMAND, false, false);
		player.hurt(game.level().damageSources().mobAttack(zombie), 2);
		HauntingGhostEntity called = Haunting.ghostOf(player);
		assertTrue(called.distanceToSqr(zombie) < 4, "beside the attacker");
		player.attack(called);
		assertTrue(called.isRemoved());
		game.tick(20);
		// A mob hit 20 ticks after the player's banishing blow must call no ghost.
		player.hurt(game.level().damageSources().mobAttack(zombie), 2);
		assertNull(Haunting.ghostOf(player), "banished");
	}

	@Test
	void aMobInHauntedArmourBringsItsOwnGhostWhichAHitOnlyHides(@TempDir Path dir) {
		// monsterGhostCap = 1 lets only one of the two helmeted zombies have a ghost, and the test
		// expects it on zombie.
		game = start(dir, "[hauntingCurse]\nmonsterGhostCap = 1\n");
		Zombie zombie = EntityType.ZOMBIE.spawn(game.level(), null, null, new BlockPos(3, 0, 0), MobSpawnType.COMMAND, false, false);
		Zombie other = EntityType.ZOMBIE.spawn(game.level(), null, null, new BlockPos(-3, 0, 0), MobSpawnType.COMMAND, false, false);
		for (Zombie each : List.of(zombie, other)) each.setItemSlot(EquipmentSlot.HEAD, cursed(new ItemStack(Items.DIAMOND_HELMET), "spectral_enchantments:haunting_curse"));
		game.tick(1);
		HauntingGhostEntity ghost = Haunting.ghostOf(zombie);
		assertTrue(ghost.distanceToSqr(zombie) < 4);
		assertNull(Haunting.ghostOf(other), "over the cap");

		game.player().attack(ghost);
		// A player's hit only hides a mob's ghost, unlike the player's own ghost, which the same
		// hit removes.
		assertTrue(ghost.isInvisible() && !ghost.isRemoved(), "hidden, not banished");
		zombie.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
		game.tick(20);
		assertTrue(ghost.isRemoved(), "armour off, ghost gone");
		// With the first ghost gone, the zombie left over the cap gets one once it takes a target.
		other.setTarget(game.player());
		assertTrue(Haunting.ghostOf(other) != null, "taking a target calls it");
	}

	@Test
	void naturalNetherSpawnsOfTaggedMobsWearHauntedArmour(@TempDir Path dir) {
		// netherChance = 1.0 makes the haunted armour certain on the first spawn.
		game = start(dir, "[hauntingCurse]\nnetherChance = 1.0\n");
		ServerLevel nether = game.server().getLevel(Level.NETHER);
		ItemStack armour = Haunting.cursedArmor(EntityType.ZOMBIFIED_PIGLIN.spawn(nether, null, null, BlockPos.ZERO, MobSpawnType.NATURAL, false, false));
		assertTrue(armour.is(Haunting.NETHER_ARMOR), armour.toString());
		// Each later spawn changes one thing from the first (spawn type, entity type or
		// dimension), and each must wear no cursed armour.
		assertTrue(Haunting.cursedArmor(EntityType.ZOMBIFIED_PIGLIN.spawn(nether, null, null, BlockPos.ZERO, MobSpawnType.SPAWN_EGG, false, false)).isEmpty());
		assertTrue(Haunting.cursedArmor(EntityType.ZOMBIE.spawn(nether, null, null, BlockPos.ZERO, MobSpawnType.NATURAL, false, false)).isEmpty(), "not tagged");
		assertTrue(Haunting.cursedArmor(EntityType.ZOMBIFIED_PIGLIN.spawn(game.level(), null, null, BlockPos.ZERO, MobSpawnType.NATURAL, false, false)).isEmpty(), "not the Nether");
	}

	/**
	 * Places the entity at x 0.5, z 2 at the given height facing yaw 180, adds it to the level and
	 * returns it with its own type.
	 */
	private <T extends Entity> T add(T entity, double y) {
		entity.moveTo(0.5, y, 2, 180, 0);
		game.level().addFreshEntity(entity);
		return entity;
	}

	/** Stopping the server clears Haunting's per-player state, which would follow the same player into the next game. */
	@AfterEach
	void stop() {
		game.stop();
	}

	static Launcher.Game start(Path dir, String server) {
		// Passes an empty string as TestGames.start's middle argument and the test's text as the
		// server config.
		return TestGames.start(dir, "", server);
	}

	/**
	 * Enchants the given stack itself at level 1 and returns that same stack, so callers can curse
	 * a stack already held. An unregistered curse id throws from getHolderOrThrow.
	 */
	private ItemStack cursed(ItemStack stack, String curse) {
		stack.enchant(game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
				.getHolderOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(curse))), 1);
		return stack;
	}
}
