/*
 * Checks Gather. With the enchantment on the held tool, the drops of a block the player mines and
 * of a mob the player kills go straight into the inventory. Their experience reaches the player a
 * tick later. Drops that don't fit in the inventory stay in the world as item entities.
 */
package com.talreria.spectralenchantments;

import static com.talreria.spectralenchantments.BroadBreakerTest.hold;
import static com.talreria.spectralenchantments.BroadBreakerTest.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock.Action;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GatherTest {
	@Test
	void dropsAndExperienceComeToThePlayer(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerLevel level = game.level();
		ServerPlayer player = player(game, "Gatherer", 5.5, 5.5);
		hold(player, Items.DIAMOND_PICKAXE, ModEnchantments.GATHER, 1);
		// Both blocks lie in the ground layer near the player; stone yields cobblestone, and sculk
		// also yields experience.
		BlockPos stone = new BlockPos(5, -1, 6), sculk = new BlockPos(5, -1, 9);
		level.setBlock(sculk, Blocks.SCULK.defaultBlockState(), 3);
		mine(game, player, stone);
		mine(game, player, sculk);
		assertEquals(1, count(player, Items.COBBLESTONE));
		assertEquals(1, count(player, Items.SCULK));
		// The experience is collected a tick after the break.
		game.tick(1);
		assertEquals(1, player.totalExperience, "sculk's experience, picked up where it appeared");

		hold(player, Items.DIAMOND_SWORD, ModEnchantments.GATHER, 1);
		game.tick(20);
		Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
		zombie.moveTo(5.5, 0, 9.5, 0, 0);
		zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.APPLE));
		// A guaranteed drop makes the held apple certain to fall, so the inventory count can be
		// asserted.
		zombie.setGuaranteedDrop(EquipmentSlot.MAINHAND);
		// At 1 health a single hit kills the zombie.
		zombie.setHealth(1);
		level.addFreshEntity(zombie);
		player.attack(zombie);
		assertTrue(zombie.isDeadOrDying());
		assertEquals(1, count(player, Items.APPLE));
		game.tick(1);
		assertEquals(1 + 5, player.totalExperience, "the zombie's experience");
		// No item entity remains within eight blocks, so nothing from the mining or the kill fell
		// to the ground.
		assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(8)).isEmpty());
	}

	@Test
	void whatDoesNotFitStaysOnTheGround(@TempDir Path dir) {
		Launcher.Game game = TestGames.start(dir);
		ServerPlayer player = player(game, "Gatherer", 5.5, 5.5);
		// Every main inventory slot is filled with full stacks of dirt.
		for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) player.getInventory().setItem(slot, new ItemStack(Items.DIRT, 64));
		// Slot 7 has room for exactly one more cobblestone.
		player.getInventory().setItem(7, new ItemStack(Items.COBBLESTONE, 63));
		hold(player, Items.DIAMOND_PICKAXE, ModEnchantments.GATHER, 1);
		BlockPos a = new BlockPos(5, -1, 6), b = new BlockPos(5, -1, 4);
		mine(game, player, a);
		assertEquals(64, player.getInventory().getItem(7).getCount());
		// The second stone's drop has nowhere to go, so it stays at b as a single item entity.
		mine(game, player, b);
		assertEquals(1, game.level().getEntitiesOfClass(ItemEntity.class, new AABB(b).inflate(1)).size());
	}

	/**
	 * Counts only the main inventory list, not the armor or offhand slots.
	 */
	private static int count(ServerPlayer player, Item item) {
		return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
	}

	/**
	 * Starts the dig, waits fifteen ticks and stops, then fails the test unless the block is gone,
	 * so later counts never come from an unfinished dig.
	 */
	private static void mine(Launcher.Game game, ServerPlayer player, BlockPos pos) {
		player.gameMode.handleBlockBreakAction(pos, Action.START, Direction.UP);
		game.tick(15);
		player.gameMode.handleBlockBreakAction(pos, Action.STOP, Direction.UP);
		assertTrue(game.level().getBlockState(pos).isAir());
	}
}
