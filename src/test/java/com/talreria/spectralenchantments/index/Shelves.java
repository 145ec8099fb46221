/*
 * Launches test games through TestGames and, on the level of a game that start or stocked
 * returned, writes books straight into chiseled bookshelf block entities and fires server-side
 * right-clicks.
 */
package com.talreria.spectralenchantments.index;

import com.talreria.spectralenchantments.TestGames;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

/** A game with two stocked chiseled bookshelves: two copies of one book, one other book and a plain book. */
public final class Shelves {
	/**
	 * B is one block above A, so the two shelves stack into a single column.
	 */
	public static final BlockPos A = new BlockPos(3, 0, 0);
	public static final BlockPos B = new BlockPos(3, 1, 0);

	private Shelves() {
	}

	public static Launcher.Game start(Path dir, String common, String server) {
		return TestGames.start(dir, common, server);
	}

	public static Launcher.Game stocked(Path dir, String common, String server) {
		Launcher.Game game = start(dir, common, server);
		// Looting II goes in A slot 0 and again in B slot 2, a duplicate across the two shelves; A
		// slot 1 holds a plain book, B slot 5 Mending I, and all other slots stay empty.
		put(game.level(), A, 0, book(game, "looting", 2));
		put(game.level(), A, 1, new ItemStack(Items.BOOK));
		put(game.level(), B, 2, book(game, "looting", 2));
		put(game.level(), B, 5, book(game, "mending", 1));
		return game;
	}

	/** Puts a stack in a holder's slot, placing a chiseled bookshelf there first if need be. */
	public static void put(Level level, BlockPos pos, int slot, ItemStack stack) {
		// Flag 3 runs block updates and sends the change to clients; an existing shelf is kept, so
		// books already put in it survive later calls.
		if (!level.getBlockState(pos).is(Blocks.CHISELED_BOOKSHELF)) level.setBlock(pos, Blocks.CHISELED_BOOKSHELF.defaultBlockState(), 3);
		((Container) level.getBlockEntity(pos)).setItem(slot, stack);
	}

	/**
	 * Throws unless pos holds a block entity that is a Container.
	 */
	public static ItemStack item(Level level, BlockPos pos, int slot) {
		return ((Container) level.getBlockEntity(pos)).getItem(slot);
	}

	public static ItemStack book(Launcher.Game game, String name, int level) {
		// Names resolve in the vanilla namespace, "looting" as minecraft:looting; an unregistered
		// name throws.
		return EnchantedBookItem.createForEnchantment(new EnchantmentInstance(game.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
				.getHolderOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name))), level));
	}

	/** A right-click with the main hand on a block's top face. */
	public static InteractionResult use(Launcher.Game game, BlockPos pos) {
		ServerPlayer player = game.player();
		// Aims at the block centre on the up face with whatever stack is in the main hand at call
		// time.
		return player.gameMode.useItemOn(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}
}
