/*
 * Checks the rules behind the Animated jobs one at a time. These cover which slot Animated.select
 * gives a companion, which mobs a companion may lock onto and when it stands down, the reasons a
 * deployed weapon comes back, and where thrown sentries return. They also cover how a stand's
 * guard strikes and ends, the anvil's AnvilUpdateEvent results and costs, and how mending spends
 * experience. The class reuses AnimatedJobsTest's helpers through static imports and adds
 * deployAt, sentries and anvil for setup it repeats. Several tests run phases one after another in
 * one game, with 20 ticks after each phase so the weapon is back before the next one starts.
 */
package com.talreria.spectralenchantments.animated;

import static com.talreria.spectralenchantments.animated.AnimatedJobsTest.animated;
import static com.talreria.spectralenchantments.animated.AnimatedJobsTest.deploy;
import static com.talreria.spectralenchantments.animated.AnimatedJobsTest.holder;
import static com.talreria.spectralenchantments.animated.AnimatedJobsTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModEnchantments;

import java.nio.file.Path;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the Animated jobs rest on. */
class AnimatedRulesTest {
	@Test
	void companionTakesTheOffHandFirstAndPassesOverHeldAndBusyItems(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		Inventory inventory = player.getInventory();
		ItemStack three = animated(game, Items.DIAMOND_SWORD);
		inventory.setItem(3, three);
		inventory.setItem(5, animated(game, Items.DIAMOND_SWORD));
		// There are three Animated swords, in hotbar slots 3 and 5 and in the off hand; with the
		// main hand empty, the off hand wins.
		player.setItemInHand(InteractionHand.OFF_HAND, animated(game, Items.DIAMOND_SWORD));
		assertEquals(Inventory.SLOT_OFFHAND, Animated.select(player).slot());
		// A plain sword in the selected slot 0 rules out the off hand, which leaves slot 3 as the
		// first Animated hotbar slot.
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
		assertEquals(3, Animated.select(player).slot(), "a weapon in the main hand rules the off hand out");
		// The predicate marks items already deployed, so matching the slot-3 stack skips it and
		// slot 5 is chosen.
		assertEquals(5, Animated.select(player, stack -> stack == three).slot(), "a deployed item is passed over");
		// Selecting slot 5 puts that sword in the main hand, which keeps the off hand out and
		// makes slot 5 the held slot; with slot 3 excluded nothing is left, so select returns
		// null.
		inventory.selected = 5;
		assertNull(Animated.select(player, stack -> stack == three), "the held slot is never taken");
	}

	@Test
	void companionLocksOnlyOntoFoesInReachKeepsItsTargetAndStandsDownWhileSneaking(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		player.getInventory().setItem(1, animated(game, Items.DIAMOND_SWORD));
		// far stands 16 blocks out along z, while first and second stand on either side at x 2.5
		// and -2.5, z 2.5.
		Zombie far = zombie(game, 0.5, 16.0);
		Zombie first = zombie(game, 2.5, 2.5);
		Zombie second = zombie(game, -2.5, 2.5);
		game.tick(2);
		AnimatedWeaponEntity companion = AnimatedManager.getCompanion(player);
		// The owner's hit on a foe beyond the companion's reach gives the companion no target.
		player.attack(far);
		assertNull(companion.getTarget(), "out of the companion's range");
		player.attack(first);
		// first is already the target and still alive, so the hit on second does not switch the
		// companion to it.
		player.attack(second);
		assertSame(first, companion.getTarget(), "a live target is kept");
		ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, game.level());
		assertFalse(Animated.canLockOn(player, stand));
		assertFalse(Animated.canLockOn(player, player));
		assertFalse(Animated.isValidTarget(stand));
		// far is a valid target in itself, so range alone kept the companion off it.
		assertTrue(Animated.isValidTarget(far));

		// One tick of sneaking sends the companion back and clears its target; one tick after
		// letting go it resumes, and the manager still holds the same entity.
		player.setShiftKeyDown(true);
		game.tick(1);
		assertTrue(companion.isReturning(), "sneaking stands it down");
		assertNull(companion.getTarget());
		player.setShiftKeyDown(false);
		game.tick(1);
		assertFalse(companion.isReturning(), "and it comes back");
		assertSame(companion, AnimatedManager.getCompanion(player));
	}

	@Test
	void deployedWeaponComesBackWhenUsedSwungStrayedFromMovedOrTimedOut(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ItemStack sword = animated(game, Items.DIAMOND_SWORD);
		player.setItemInHand(InteractionHand.MAIN_HAND, sword);
		Zombie zombie = zombie(game, 2.5, 0.5);
		AnimatedWeaponEntity deployed = deployAt(game);
		// Swinging while the weapon is deployed recalls it instead of hitting, so the zombie at x
		// 2.5 keeps all 20 health.
		player.attack(zombie);
		assertEquals(20.0F, zombie.getHealth(), "the swing became the recall");
		assertTrue(deployed.isReturning());
		game.tick(20);

		// Each phase deploys again, so deployed is a new entity every time.
		deployed = deployAt(game);
		player.gameMode.useItem(player, game.level(), sword, InteractionHand.MAIN_HAND);
		assertTrue(deployed.isReturning(), "using it recalls it");
		game.tick(20);

		deployed = deployAt(game);
		// The weapon rests at z 5.5, so moving to z -12 puts the owner 17.5 blocks from it.
		player.moveTo(0.5, 0.0, -12.0, 0.0F, 0.0F);
		game.tick(1);
		assertTrue(deployed.isReturning(), "the owner went too far");
		player.moveTo(0.5, 0.0, 0.5, 0.0F, 0.0F);
		game.tick(20);

		deployed = deployAt(game);
		// Moving the sword from hotbar slot 0 to main-inventory slot 20 takes it out of the
		// hotbar.
		player.getInventory().setItem(0, ItemStack.EMPTY);
		player.getInventory().setItem(20, sword);
		game.tick(1);
		assertTrue(deployed.isReturning(), "the weapon left the hotbar");
		player.getInventory().setItem(20, ItemStack.EMPTY);
		player.getInventory().setItem(0, sword);
		game.tick(20);

		deployed = deployAt(game);
		// The timeout comes exactly on the 300th tick after deploying: after 299 ticks the weapon
		// is still out, and one more tick sends it back.
		game.tick(299);
		assertFalse(deployed.isReturning());
		game.tick(1);
		assertTrue(deployed.isReturning(), "its time is up");
	}

	@Test
	void deployingTheCompanionsItemSendsTheCompanionBack(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		player.setItemInHand(InteractionHand.OFF_HAND, animated(game, Items.DIAMOND_SWORD));
		game.tick(1);
		AnimatedWeaponEntity companion = AnimatedManager.getCompanion(player);
		// The off-hand sword is both the companion's item and the one deployed, so deploying it
		// sends the companion away; after 20 ticks there is a deployed weapon and no companion.
		deploy(game, InteractionHand.OFF_HAND, 0.5, 5.5);
		assertTrue(companion.isReturning(), "one item is never shown twice");
		game.tick(20);
		assertNotNull(AnimatedManager.getDeployed(player));
		assertNull(AnimatedManager.getCompanion(player), "no companion for the deployed item");
	}

	@Test
	void sentriesGoBackToTheOffHandOrToNoOneInCreative(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ItemStack bow = new ItemStack(Items.BOW);
		// The bow carries Catapulting and the Animated sword waits in the off hand; the test
		// expects the release to empty the off hand, aimed down at a pitch of 30.
		bow.enchant(holder(game, ModEnchantments.CATAPULTING), 1);
		player.setItemInHand(InteractionHand.MAIN_HAND, bow);
		player.setItemInHand(InteractionHand.OFF_HAND, animated(game, Items.DIAMOND_SWORD));
		player.setXRot(30.0F);
		player.gameMode.useItem(player, game.level(), bow, InteractionHand.MAIN_HAND);
		game.tick(20);
		player.releaseUsingItem();
		assertTrue(player.getOffhandItem().isEmpty(), "catapulted");
		game.tick(5);
		assertEquals(1, sentries(game), "it landed as a sentry");
		// After 320 more ticks the sword must be back in the off hand it left, not in the main
		// hand, which still holds the bow.
		game.tick(320);
		assertTrue(Animated.has(game.level(), player.getOffhandItem()), "back to the off hand it left");

		// In the second phase the off hand is cleared and the player is in creative mode, so
		// throwing the trident leaves it in hand.
		player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
		player.gameMode.changeGameModeForPlayer(GameType.CREATIVE);
		ItemStack trident = animated(game, Items.TRIDENT);
		player.setItemInHand(InteractionHand.MAIN_HAND, trident);
		player.gameMode.useItem(player, game.level(), trident, InteractionHand.MAIN_HAND);
		game.tick(12);
		player.releaseUsingItem();
		game.tick(5);
		assertEquals(1, sentries(game));
		game.tick(320);
		assertEquals(0, sentries(game));
		// inventory.items is the 36 main slots, so a count of 1 is the held trident alone: the
		// returning sentry added no second trident.
		long tridents = player.getInventory().items.stream().filter(stack -> stack.is(Items.TRIDENT)).count();
		assertEquals(1, tridents, "a creative throw's copy never reaches an inventory");
	}

	@Test
	void guardStrikesForNoOneAndEndsWhenItsItemIsTaken(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ServerPlayer player = game.player();
		ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, game.level());
		stand.moveTo(-4.5, 0.0, 0.5, 0.0F, 0.0F);
		game.level().addFreshEntity(stand);
		ItemStack sword = animated(game, Items.DIAMOND_SWORD);
		sword.enchant(holder(game, Enchantments.MENDING), 1);
		sword.setDamageValue(100);
		// The sword goes straight into the stand's hand, so no player takes part, and its 100
		// damage with Mending lets the kill's repair show.
		stand.setItemInHand(InteractionHand.MAIN_HAND, sword);
		Zombie zombie = zombie(game, -4.5, 5.5);
		game.tick(30);
		assertTrue(zombie.getHealth() < 20.0F);
		// After the guard's strikes the zombie must have no mob as its last attacker, so it does
		// not turn on the stand.
		assertNull(zombie.getLastHurtByMob(), "no mob turns on the stand");
		for (int i = 0; i < 200 && zombie.isAlive(); i++) game.tick(1);
		assertTrue(sword.getDamageValue() < 100, "a guard's kill mends it with no player about");

		Zombie next = zombie(game, -4.5, 5.5);
		game.tick(12);
		AnimatedWeaponEntity guard = AnimatedManager.getGuard(stand);
		assertNotNull(guard);
		// With an empty hand, interacting with the stand takes its sword, and assertSame checks
		// the player gets that very stack.
		player.interactOn(stand, InteractionHand.MAIN_HAND);
		assertSame(sword, player.getMainHandItem(), "taken off the stand");
		game.tick(1);
		// One tick later the guard is gone, before it can strike next.
		assertTrue(guard.isRemoved(), "its guard ends at once");
		assertTrue(next.isAlive());
	}

	@Test
	void anvilLeavesMeleeAndAnimatedItemsAloneAndCountsWorkAndRenaming(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
		EnchantmentHelper.updateEnchantments(book, enchantments -> enchantments.set(holder(game, ModEnchantments.ANIMATED), 1));
		// Each of these three posts must leave the output empty: a melee item, an item already
		// Animated, and a book on a book.
		assertTrue(anvil(game, new ItemStack(Items.DIAMOND_SWORD), book, null).getOutput().isEmpty(), "melee is the anvil's own case");
		assertTrue(anvil(game, animated(game, Items.FISHING_ROD), book, null).getOutput().isEmpty(), "already Animated");
		assertTrue(anvil(game, book.copy(), book, null).getOutput().isEmpty());
		ItemStack rod = new ItemStack(Items.FISHING_ROD);
		rod.set(DataComponents.REPAIR_COST, 3);
		ItemStack worked = book.copy();
		worked.set(DataComponents.REPAIR_COST, 1);
		AnvilUpdateEvent event = anvil(game, rod, worked, "Lure");
		// The cost adds the two prior repair costs, 3 and 1, the enchantment's 8, and 1 for the
		// rename, for 13.
		assertEquals(3 + 1 + 8 + 1, event.getCost());
		// 7 is twice the larger prior cost, 3, plus one.
		assertEquals(7, event.getOutput().get(DataComponents.REPAIR_COST));
		assertEquals(Component.literal("Lure"), event.getOutput().get(DataComponents.CUSTOM_NAME));
		// One book is used up.
		assertEquals(1, event.getMaterialCost());
		// rod and worked are reused, so this relies on the first post leaving their repair costs
		// unchanged; the blank name drops the rename's 1, giving 12.
		assertEquals(3 + 1 + 8, anvil(game, rod, worked, "").getCost(), "a blank name is no rename");
	}

	@Test
	void mendingSpendsOnlyTheExperienceTheRepairTakes(@TempDir Path dir) {
		Launcher.Game game = Launcher.start(dir, Dist.CLIENT);
		ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
		sword.enchant(holder(game, Enchantments.MENDING), 1);
		sword.setDamageValue(3);
		// Damage 3 at 2 durability per experience needs 1.5, rounded up to 2 of the 5 offered, and
		// mend returns the 2 it spent.
		assertEquals(2, AnimatedManager.mend(game.level(), sword, 5), "3 points at 2 per experience");
		assertEquals(0, sword.getDamageValue());
		// At zero damage nothing is spent, so 0 comes back even with 5 on offer.
		assertEquals(0, AnimatedManager.mend(game.level(), sword, 5), "nothing to repair");
	}

	/**
	 * Deploys the main-hand item at (0.5, 5.5) and returns the entity at once, without a tick in
	 * between.
	 */
	private static AnimatedWeaponEntity deployAt(Launcher.Game game) {
		deploy(game, InteractionHand.MAIN_HAND, 0.5, 5.5);
		return AnimatedManager.getDeployed(game.player());
	}

	/**
	 * Counts the AnimatedWeaponEntity instances in the box around the origin whose isThrown is
	 * true.
	 */
	private static int sentries(Launcher.Game game) {
		return game.level().getEntitiesOfClass(AnimatedWeaponEntity.class, new AABB(-24, -2, -24, 24, 8, 24), AnimatedWeaponEntity::isThrown).size();
	}

	/**
	 * Posts a fresh AnvilUpdateEvent with a starting cost of 0 and returns it, so the test can
	 * read the output, cost and material count that handlers set; an empty output means no handler
	 * took the pair.
	 */
	private static AnvilUpdateEvent anvil(Launcher.Game game, ItemStack left, ItemStack right, String name) {
		return NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, name, 0, game.player()));
	}
}
