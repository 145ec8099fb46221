package com.talreria.spectralenchantments.catapult;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModEffects;
import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.TestGames;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Catapulting bow drawn and loosed by the player, firing what the off hand holds. */
class CatapultingTest {
	@Test
	void weaponStrikesAndTheBowPaysItsCost(@TempDir Path dir) {
		Launcher.Game game = start(dir, "[catapulting]\nbowDurabilityCost = 5\n");
		ItemStack bow = arm(game, new ItemStack(Items.DIAMOND_SWORD));
		Zombie zombie = zombie(game, 0.5, 6.5);
		shoot(game, bow, 0, 3);
		assertTrue(game.player().getOffhandItem().isEmpty());
		assertEquals(5, bow.getDamageValue());
		assertEquals(20 - 7 * (1 - 0.4F / 25), zombie.getHealth(), 1e-4, "a diamond sword's 7 through the zombie's armour");
		CatapultedWeapon weapon = only(game, CatapultedWeapon.class);
		game.tick(20);
		game.player().moveTo(weapon.getX(), 0, weapon.getZ(), 0, 0);
		game.tick(1);
		assertTrue(weapon.isRemoved(), "picked up");
		assertTrue(game.player().getOffhandItem().is(Items.DIAMOND_SWORD), "back in the off hand");
		assertEquals(1, game.player().getOffhandItem().getDamageValue(), "the sword paid one point");
	}

	@Test
	void snowballLeavesSnowWhereItLands(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		ItemStack bow = arm(game, new ItemStack(Items.SNOWBALL, 4));
		shoot(game, bow, 50, 10);
		assertEquals(3, game.player().getOffhandItem().getCount());
		assertEquals(1, count(game, Blocks.SNOW));
	}

	@Test
	void fireworkFliesAsARocket(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		ItemStack bow = arm(game, new ItemStack(Items.FIREWORK_ROCKET, 2));
		shoot(game, bow, 0, 1);
		FireworkRocketEntity rocket = only(game, FireworkRocketEntity.class);
		assertEquals(game.player(), rocket.getOwner());
		assertTrue(rocket.getDeltaMovement().z > 1, "launched along the look");
		assertEquals(1, game.player().getOffhandItem().getCount());
	}

	@Test
	void mobBucketFlingsItsMobAndLeavesTheBucket(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		ItemStack bucket = new ItemStack(Items.AXOLOTL_BUCKET);
		CompoundTag data = new CompoundTag();
		data.putFloat("Health", 5);
		bucket.set(DataComponents.BUCKET_ENTITY_DATA, CustomData.of(data));
		shoot(game, arm(game, bucket), 0, 1);
		Axolotl axolotl = only(game, Axolotl.class);
		assertTrue(axolotl.position().z > 1, "flying ahead");
		assertTrue(axolotl.fromBucket());
		assertEquals(5, axolotl.getHealth(), "restored from the bucket");
		assertTrue(game.player().getOffhandItem().is(Items.BUCKET));
	}

	@Test
	void blockHitsWhatItPassesAndPlacesItselfOrDrops(@TempDir Path dir) {
		for (boolean place : List.of(true, false)) {
			Launcher.Game game = start(dir.resolve("" + place), "[catapulting]\nplaceBlocks = " + place + "\n");
			ItemStack bow = arm(game, new ItemStack(Items.COBBLESTONE));
			Zombie zombie = zombie(game, 0.5, 4.5);
			game.level().setBlockAndUpdate(new BlockPos(0, 1, 9), Blocks.STONE.defaultBlockState());
			shoot(game, bow, 0, 6);
			assertEquals(20 - 2 * (1 - 1F / 25), zombie.getHealth(), 1e-4, "a common item's one heart");
			assertEquals(place, game.level().getBlockState(new BlockPos(0, 1, 8)).is(Blocks.COBBLESTONE));
			assertEquals(place ? 0 : 1, game.level().getEntitiesOfClass(ItemEntity.class, everywhere()).size());
		}
	}

	@Test
	void otherItemsAreUsedWhereTheyLand(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		Zombie zombie = zombie(game, 0.5, 5.5);
		zombie.setHealth(10);
		shoot(game, arm(game, new ItemStack(Items.DIAMOND_HELMET)), 0, 4);
		assertTrue(zombie.getItemBySlot(EquipmentSlot.HEAD).is(Items.DIAMOND_HELMET), "armour put on");
		shoot(game, arm(game, new ItemStack(Items.APPLE)), 0, 4);
		assertEquals(14, zombie.getHealth(), "an apple's nutrition healed");
		shoot(game, arm(game, new ItemStack(Items.ZOMBIE_SPAWN_EGG)), 0, 4);
		assertEquals(2, game.level().getEntitiesOfClass(Zombie.class, everywhere()).size(), "the egg hatched");
		shoot(game, arm(game, new ItemStack(Items.WATER_BUCKET)), 50, 10);
		assertTrue(game.player().getOffhandItem().is(Items.BUCKET));
		assertTrue(game.level().getEntitiesOfClass(ItemEntity.class, everywhere()).isEmpty(), "all used up");
		assertEquals(1, count(game, Blocks.WATER));
	}

	@Test
	void unarmedBowsFireNothingOfTheOffhand(@TempDir Path dir) {
		Launcher.Game game = start(dir, "");
		ServerPlayer player = game.player();
		ItemStack cursed = new ItemStack(Items.COBBLESTONE);
		cursed.enchant(enchantment(game, ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("vanishing_curse"))), 1);
		player.addEffect(new MobEffectInstance(ModEffects.CURSED, 600, 0));
		ItemStack worn = new ItemStack(Items.DIAMOND_SWORD);
		worn.setDamageValue(worn.getMaxDamage() - 1);
		for (ItemStack offhand : List.of(cursed, worn, new ItemStack(Items.ARROW))) {
			int vanilla = offhand.is(Items.ARROW) ? 1 : 0;
			ItemStack bow = arm(game, offhand);
			shoot(game, bow, 0, 1);
			assertEquals(vanilla, game.level().getEntitiesOfClass(Arrow.class, everywhere()).size());
			assertEquals(vanilla, bow.getDamageValue(), "a vanilla shot costs one");
			assertTrue(game.level().getEntitiesOfClass(CatapultedWeapon.class, everywhere()).isEmpty());
			assertTrue(game.level().getEntitiesOfClass(CatapultedItem.class, everywhere()).isEmpty());
		}
	}

	/** The game started with neither mod present (the mod hooks both at construction); physics asked for, blocks still fly plainly. */
	@Test
	void absentSableAndArsNouveauTakeNoPath(@TempDir Path dir) {
		Launcher.Game game = start(dir, "[catapulting]\nphysicsBlocks = true\n");
		shoot(game, arm(game, new ItemStack(Items.COBBLESTONE)), 0, 1);
		only(game, CatapultedItem.class);
		assertEquals(0, count(game, Blocks.COBBLESTONE), "no block set down to assemble");
	}

	static Launcher.Game start(Path dir, String server) {
		return TestGames.start(dir, "", server);
	}

	static Holder<Enchantment> enchantment(Launcher.Game game, ResourceKey<Enchantment> key) {
		return game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(key);
	}

	/** A Catapulting bow in the main hand, the ammunition in the off hand. */
	static ItemStack arm(Launcher.Game game, ItemStack offhand) {
		ItemStack bow = new ItemStack(Items.BOW);
		bow.enchant(enchantment(game, ModEnchantments.CATAPULTING), 1);
		game.player().setItemInHand(InteractionHand.MAIN_HAND, bow);
		game.player().setItemInHand(InteractionHand.OFF_HAND, offhand);
		return bow;
	}

	/** Draws the bow a full second looking down by pitch, looses it, and lets the shot fly. */
	static void shoot(Launcher.Game game, ItemStack bow, float pitch, int ticks) {
		ServerPlayer player = game.player();
		player.setXRot(pitch);
		player.gameMode.useItem(player, game.level(), bow, InteractionHand.MAIN_HAND);
		game.tick(20);
		player.releaseUsingItem();
		game.tick(ticks);
	}

	static Zombie zombie(Launcher.Game game, double x, double z) {
		Zombie zombie = new Zombie(EntityType.ZOMBIE, game.level());
		zombie.moveTo(x, 0, z, 180, 0);
		game.level().addFreshEntity(zombie);
		return zombie;
	}

	static AABB everywhere() {
		return new AABB(-24, -2, -24, 24, 24, 24);
	}

	static <T extends Entity> T only(Launcher.Game game, Class<T> type) {
		List<T> found = game.level().getEntitiesOfClass(type, everywhere());
		assertEquals(1, found.size(), type.getSimpleName());
		return found.get(0);
	}

	static long count(Launcher.Game game, Block block) {
		long found = 0;
		for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-24, -1, -24), new BlockPos(24, 4, 24))) if (game.level().getBlockState(pos).is(block)) found++;
		return found;
	}
}
