/*
 * Each test starts a fresh game with a client in a temporary directory and sets out items, zombies
 * and an armour stand around the origin. It then advances time with game.tick and checks what the
 * Animated weapon did: a companion striking for its owner, a deployed or thrown weapon fighting
 * where it was left, an armour stand's guard, the anvil, and mending and Looting on a kill. The
 * static helpers at the end build the enchanted stacks, registry holders and zombies, and do the
 * sneak-use and event listening. AnimatedRulesTest imports them too, so changing their signatures
 * affects both classes.
 */
package com.talreria.spectralenchantments.animated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.network.AnimatedRecallPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each Animated job from the player's input on a started game. */
class AnimatedJobsTest {
	/**
	 * The sword sits in hotbar slot 1 while slot 0 stays selected, so it is not in hand, and
	 * twenty ticks give the companion time to appear before the owner punches the zombie at z 3.5.
	 */
	@Test
	void companionStrikesWhatItsOwnerHitsForTheOwnerAndLeavesWhenTakenInHand(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		player.getInventory().setItem(1, animated(game, Items.DIAMOND_SWORD));
		Zombie zombie = zombie(game, 0.5, 3.5);
		game.tick(20);
		AnimatedWeaponEntity companion = AnimatedManager.getCompanion(player);
		assertNotNull(companion, "an Animated sword in the hotbar brings a companion");
		List<DamageSource> hits = new ArrayList<>();
		// The listener keeps only this zombie's damage sources, in order, so index 0 is the
		// owner's punch and index 1 the companion's strike.
		listen(LivingDamageEvent.Post.class, event -> { if (event.getEntity() == zombie) hits.add(event.getSource()); });
		player.attack(zombie);
		// Health is read right after the punch and before any tick, so the later drop of more than
		// 5 measures the companion's strike alone.
		float punched = zombie.getHealth();
		game.tick(20);
		assertEquals(2, hits.size(), "the owner's punch, then the companion's strike");
		assertSame(companion, hits.get(1).getDirectEntity());
		assertSame(player, hits.get(1).getEntity(), "credited to the owner");
		assertTrue(zombie.getHealth() < punched - 5, "struck with the sword's damage");

		// Selecting slot 1 moves the companion's own sword into the main hand, which the test
		// expects to end the companion within ten ticks.
		player.getInventory().selected = 1;
		game.tick(10);
		assertTrue(companion.isRemoved(), "flown back once the sword is in hand");
		assertNull(AnimatedManager.getCompanion(player));
	}

	@Test
	void deployedWeaponFightsAtItsSpotThenRecalledCoolsDown(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ItemStack sword = animated(game, Items.DIAMOND_SWORD);
		player.setItemInHand(InteractionHand.MAIN_HAND, sword);
		// The zombie stands one block past the spot at z 5.5 where the sword is deployed.
		Zombie zombie = zombie(game, 0.5, 6.5);
		deploy(game, InteractionHand.MAIN_HAND, 0.5, 5.5);
		AnimatedWeaponEntity deployed = AnimatedManager.getDeployed(player);
		assertNotNull(deployed);
		game.tick(30);
		assertTrue(zombie.getHealth() < 20.0F, "it fights the mob near where it was left");

		// The recall goes through PacketDistributor, the same network path the client uses, rather
		// than through a direct call.
		PacketDistributor.sendToServer(AnimatedRecallPayload.INSTANCE);
		game.tick(20);
		assertTrue(deployed.isRemoved(), "back in hand");
		// A fresh zombie at x 2.5 checks the cooldown apart from the first zombie's health.
		Zombie near = zombie(game, 2.5, 0.5);
		player.attack(near);
		// Exact equality matters here: a vanilla swing at low attack charge still does some
		// damage, so 20 shows the swing was refused, not just weakened.
		assertEquals(20.0F, near.getHealth(), "no swing while it cools down");
		// The swing lands 60 ticks after the recall was sent, so by then the cooldown has ended.
		game.tick(40);
		player.attack(near);
		assertTrue(near.getHealth() < 20.0F);
	}

	@Test
	void thrownTridentStandsGuardWhereItLandsAndComesBack(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ItemStack trident = animated(game, Items.TRIDENT);
		player.setItemInHand(InteractionHand.MAIN_HAND, trident);
		// A pitch of 20 looks down, so the throw lands near the player.
		player.setXRot(20.0F);
		player.gameMode.useItem(player, game.level(), trident, InteractionHand.MAIN_HAND);
		// The trident is charged for twelve ticks before release; vanilla throws a trident only
		// after at least ten.
		game.tick(12);
		player.releaseUsingItem();
		assertTrue(player.getMainHandItem().isEmpty(), "thrown");
		game.tick(2);
		// Only AnimatedWeaponEntity instances in a 48 by 48 box around the origin are counted, so
		// exactly one means the landed trident became a single sentry.
		List<AnimatedWeaponEntity> sentries = game.level().getEntitiesOfClass(AnimatedWeaponEntity.class, new AABB(-24, -2, -24, 24, 8, 24));
		assertEquals(1, sentries.size());
		assertTrue(sentries.get(0).isThrown(), "landed, it became a sentry");
		Zombie zombie = zombie(game, 2.5, 7.5);
		game.tick(30);
		assertTrue(zombie.getHealth() < 20.0F, "it fights near where it landed");
		// By now 332 ticks have passed since the release, and slot 0, the selected slot the
		// trident left, must hold it again with Animated still on it.
		game.tick(300);
		assertTrue(sentries.get(0).isRemoved(), "its time over, it flew back");
		assertTrue(Animated.has(game.level(), player.getInventory().getItem(0)), "and handed the trident back");
	}

	@Test
	void armourStandSendsItsWeaponAtAMobAndTakesItBack(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, game.level());
		// The stand stands at x -4.5, away from the player, and the zombie placed later is five
		// blocks in front of it at z 5.5.
		stand.moveTo(-4.5, 0.0, 0.5, 0.0F, 0.0F);
		game.level().addFreshEntity(stand);
		player.setItemInHand(InteractionHand.MAIN_HAND, animated(game, Items.DIAMOND_SWORD));
		// Interacting moves the player's sword onto the stand; held keeps that stack so the end of
		// the test can check the very same object is back.
		player.interactOn(stand, InteractionHand.MAIN_HAND);
		ItemStack held = stand.getMainHandItem();
		Zombie zombie = zombie(game, -4.5, 5.5);
		game.tick(12);
		AnimatedWeaponEntity guard = AnimatedManager.getGuard(stand);
		assertNotNull(guard, "a mob in reach brings out the guard");
		// Ticks one at a time, stopping as soon as the zombie dies, so the 20 ticks that follow
		// count from the kill.
		for (int i = 0; i < 200 && zombie.isAlive(); i++) game.tick(1);
		assertFalse(zombie.isAlive());
		game.tick(20);
		assertTrue(guard.isRemoved(), "nothing left to fight, it went back");
		assertSame(held, stand.getMainHandItem());
	}

	@Test
	void animatedBookGivesANonMeleeItemAnimatedOnTheAnvil(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
		EnchantmentHelper.updateEnchantments(book, enchantments -> enchantments.set(holder(game, ModEnchantments.ANIMATED), 1));
		player.getInventory().setItem(0, new ItemStack(Items.FISHING_ROD));
		player.getInventory().setItem(1, book);
		// Ten levels cover the cost of 8 and leave the 2 that are checked after the take.
		player.experienceLevel = 10;
		AnvilMenu anvil = new AnvilMenu(1, player.getInventory());
		// In the anvil menu, slots 0 and 1 are the inputs and 2 is the result, followed by 27
		// main-inventory slots, so 30 and 31 are hotbar slots 0 and 1; shift-clicking them puts
		// the rod in the left input and the book in the right.
		anvil.clicked(30, 0, ClickType.QUICK_MOVE, player);
		anvil.clicked(31, 0, ClickType.QUICK_MOVE, player);
		assertEquals(8, anvil.getCost(), "the enchantment's anvil cost");
		// Shift-clicking the result takes it and pays the levels, and the test expects the rod to
		// land in hotbar slot 8.
		anvil.clicked(2, 0, ClickType.QUICK_MOVE, player);
		ItemStack rod = player.getInventory().getItem(8);
		assertTrue(rod.is(Items.FISHING_ROD));
		assertTrue(Animated.has(game.level(), rod));
		assertEquals(2, player.experienceLevel);
		assertTrue(anvil.getSlot(1).getItem().isEmpty(), "the book is used up");
	}

	@Test
	void killsMendTheWeaponAndDropWithItsLooting(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ItemStack sword = animated(game, Items.DIAMOND_SWORD);
		sword.enchant(holder(game, Enchantments.MENDING), 1);
		sword.enchant(holder(game, Enchantments.LOOTING), 3);
		sword.setDamageValue(100);
		player.getInventory().setItem(1, sword);
		Zombie zombie = zombie(game, 0.5, 3.5);
		// The array lets the lambda write its result, and -1 shows the drops event never fired for
		// this zombie.
		int[] looting = {-1};
		listen(LivingDropsEvent.class, event -> {
			// Looting is read off the owner's main hand while the drops are worked out; that hand
			// is empty because slot 0 holds nothing.
			if (event.getEntity() == zombie) looting[0] = EnchantmentHelper.getItemEnchantmentLevel(holder(game, Enchantments.LOOTING), player.getMainHandItem());
		});
		game.tick(20);
		// The owner's punch marks the zombie, and the loop then waits for the companion to finish
		// it.
		player.attack(zombie);
		for (int i = 0; i < 200 && zombie.isAlive(); i++) game.tick(1);
		assertFalse(zombie.isAlive());
		assertEquals(3, looting[0], "the kill drops with the weapon's Looting, though the owner's hand is empty");
		assertTrue(sword.getDamageValue() < 100, "its experience went to mending the sword");
		// No orb may be left in the box around the origin, so all of the kill's experience went
		// into the sword instead of onto the ground.
		assertTrue(game.level().getEntitiesOfClass(ExperienceOrb.class, new AABB(-24, -2, -24, 24, 8, 24)).isEmpty(), "all of it");
	}

	/**
	 * Returns a new stack of the item carrying Animated at level I, ready to go to the player, a
	 * stand or the anvil.
	 */
	static ItemStack animated(Launcher.Game game, Item item) {
		ItemStack stack = new ItemStack(item);
		stack.enchant(holder(game, ModEnchantments.ANIMATED), 1);
		return stack;
	}

	/**
	 * Looks the key up in the level's enchantment registry, throwing instead of returning null if
	 * the registry or the key is missing.
	 */
	static Holder<Enchantment> holder(Launcher.Game game, ResourceKey<Enchantment> key) {
		return game.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(key);
	}

	/**
	 * Spawns a zombie at y 0 at the given x and z with yaw and pitch 0, and returns it so the test
	 * can read its health.
	 */
	static Zombie zombie(Launcher.Game game, double x, double z) {
		Zombie zombie = new Zombie(EntityType.ZOMBIE, game.level());
		zombie.moveTo(x, 0.0, z, 0.0F, 0.0F);
		game.level().addFreshEntity(zombie);
		return zombie;
	}

	/** Sneak-uses what the hand holds on the top of the floor block at x, z. */
	static void deploy(Launcher.Game game, InteractionHand hand, double x, double z) {
		// Shift is held only for the one useItemOn call, so later input is not sneaking; the hit
		// targets the top face of the block below (x, z) at y -1, at the point y 0.
		ServerPlayer player = game.player();
		player.setShiftKeyDown(true);
		player.gameMode.useItemOn(player, game.level(), player.getItemInHand(hand), hand,
				new BlockHitResult(new Vec3(x, 0.0, z), Direction.UP, BlockPos.containing(x, -1.0, z), false));
		player.setShiftKeyDown(false);
	}

	/**
	 * Registers on the NeoForge bus at the lowest priority, so the listener sees the event after
	 * other handlers, and the false flag skips events already cancelled.
	 */
	static <E extends Event> void listen(Class<E> type, Consumer<E> listener) {
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, type, listener);
	}
}
