/*
 * Runs the lectern study ritual in a launched game: a blank writable book is clicked onto a
 * lectern at (2, 0, 0), and the use key is held by clicking every 4 ticks while the world ticks.
 * One test studies enchanted gear with an amethyst shard in the off hand, one copies from an
 * enchanted book in hand, one forces a curse, and one walks through five refusal messages. Curse
 * chances are set through server config text, and common config turns off the mod's gather
 * enchantment. Results are read back from the lectern, the player's hands and experience, and the
 * single item entity dropped nearby.
 */
package com.talreria.spectralenchantments.study;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.index.Shelves;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The study ritual at a lectern, driven as a player holding the use key on it. */
class EnchantmentStudyTest {
	private static final BlockPos LECTERN = new BlockPos(2, 0, 0);
	/**
	 * Pins both curse chances to 0.0 in both the studying and copying sections, so the written
	 * book carries the studied enchantment rather than a rolled curse.
	 */
	private static final String NO_CURSES = "[enchantmentStudy.studying]\ncurseChanceMax = 0.0\ncurseChanceMin = 0.0\n"
			+ "[enchantmentStudy.copying]\ncurseChanceMax = 0.0\ncurseChanceMin = 0.0\n";

	@Test
	void studyingWritesABookFromTheHeldGear(@TempDir Path dir) {
		Launcher.Game game = Shelves.start(dir, "", NO_CURSES);
		ServerPlayer player = game.player();
		lectern(game, new ItemStack(Items.WRITABLE_BOOK));
		player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(game, new ItemStack(Items.DIAMOND_SWORD), "looting", 3));
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.AMETHYST_SHARD));
		player.giveExperienceLevels(5);

		// Released half way for a tick: the client tells the server, and the ritual starts over.
		hold(game, 20);
		game.client().options.keyUse.setDown(false);
		game.tick(1);
		// Uninterrupted, 20 + 24 = 44 held ticks would finish a ritual, the span the curse test
		// holds for, so the blank book still being there afterwards shows the release restarted
		// it.
		hold(game, 24);
		assertTrue(lectern(game).getBook().is(Items.WRITABLE_BOOK), "nothing written at the first ritual's end");
		assertFalse(player.getMainHandItem().isEmpty());

		hold(game, 20);
		assertFalse(game.level().getBlockState(LECTERN).getValue(LecternBlock.HAS_BOOK), "the lectern is emptied");
		assertTrue(lectern(game).getBook().isEmpty());
		assertTrue(player.getMainHandItem().isEmpty(), "the gear is spent");
		assertTrue(player.getOffhandItem().isEmpty(), "the catalyst is spent");
		// 55 − 27 leaves 28 points, above level 3's total of 27 and below level 4's 40, so the
		// level reads 3.
		assertEquals(3, player.experienceLevel, "27 points taken from level 5 (55 points)");
		ItemEntity book = book(game);
		assertEquals(1, book.getItem().get(DataComponents.STORED_ENCHANTMENTS).getLevel(enchantment(game, "looting")));
		assertTrue(book.isNoGravity(), "the book floats up");
		double y = book.getY();
		game.tick(5);
		assertTrue(book.getY() > y);
		game.tick(40);
		assertFalse(book.isNoGravity(), "then falls");
	}

	@Test
	void copyingKeepsTheSourceBook(@TempDir Path dir) {
		Launcher.Game game = Shelves.start(dir, "", NO_CURSES);
		ServerPlayer player = game.player();
		lectern(game, new ItemStack(Items.WRITABLE_BOOK));
		player.setItemInHand(InteractionHand.MAIN_HAND, Shelves.book(game, "looting", 2));
		player.giveExperienceLevels(5);
		// Walking away for two ticks ends the ritual; coming back starts it over.
		hold(game, 20);
		player.setPos(12.5, 0, 0.5);
		game.tick(2);
		// Back about two blocks from the lectern at x 2, within reach again before the key is
		// held.
		player.setPos(0.5, 0, 0.5);
		hold(game, 24);
		assertTrue(lectern(game).getBook().is(Items.WRITABLE_BOOK), "nothing written at the first ritual's end");
		hold(game, 20);
		assertTrue(lectern(game).getBook().isEmpty());
		assertTrue(player.getMainHandItem().is(Items.ENCHANTED_BOOK), "the source book is kept");
		assertEquals(1, book(game).getItem().get(DataComponents.STORED_ENCHANTMENTS).getLevel(enchantment(game, "looting")));
		assertEquals(3, player.experienceLevel);
	}

	@Test
	void aRolledCurseIsWrittenInsteadAndHurts(@TempDir Path dir) {
		// Only the studying section is set, with both curse chances at 1.0, so the studying roll
		// lands on a curse as the assertions below expect.
		Launcher.Game game = Shelves.start(dir, "", "[enchantmentStudy.studying]\ncurseChanceMax = 1.0\ncurseChanceMin = 1.0\n");
		ServerPlayer player = game.player();
		lectern(game, new ItemStack(Items.WRITABLE_BOOK));
		player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(game, new ItemStack(Items.DIAMOND_SWORD), "looting", 3));
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.AMETHYST_SHARD));
		player.giveExperienceLevels(5);
		float health = player.getHealth();
		hold(game, 44);
		// Takes the first stored enchantment; an empty component would throw here rather than fail
		// an assertion.
		Holder<Enchantment> written = book(game).getItem().get(DataComponents.STORED_ENCHANTMENTS).keySet().iterator().next();
		assertTrue(written.is(EnchantmentStudy.CURSES));
		assertTrue(player.getHealth() < health);
	}

	@Test
	void refusalsSayWhy(@TempDir Path dir) {
		// Common config disables the mod's gather enchantment, which the forbidden refusal below
		// relies on.
		Launcher.Game game = Shelves.start(dir, "[gather]\nenabled = false\n", NO_CURSES);
		ServerPlayer player = game.player();
		ItemStack written = new ItemStack(Items.WRITABLE_BOOK);
		written.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(List.of(Filterable.passThrough("notes"))));
		lectern(game, written);
		player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(game, new ItemStack(Items.DIAMOND_SWORD), "looting", 3));
		player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.AMETHYST_SHARD));
		assertRefused(game, player, "studying.not_blank");

		lectern(game).setBook(new ItemStack(Items.WRITABLE_BOOK));
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
		assertRefused(game, player, "studying.nothing");
		ItemStack disabled = new ItemStack(Items.DIAMOND_SWORD);
		disabled.enchant(game.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(ModEnchantments.GATHER), 1);
		player.setItemInHand(InteractionHand.MAIN_HAND, disabled);
		assertRefused(game, player, "studying.forbidden.one");

		player.setItemInHand(InteractionHand.MAIN_HAND, enchanted(game, new ItemStack(Items.DIAMOND_SWORD), "looting", 3));
		// Two levels hold 16 points, short of the 27 that the same sword and shard cost in the
		// first test.
		player.giveExperienceLevels(2);
		assertRefused(game, player, "studying.not_enough_xp");

		// Another player's ritual at the lectern makes it busy.
		ServerPlayer other = new ServerPlayer(game.server(), game.level(), new GameProfile(UUID.randomUUID(), "Other"));
		other.moveTo(3.5, 0, 1.5, 0, 0);
		game.level().addFreshEntity(other);
		other.setItemInHand(InteractionHand.MAIN_HAND, enchanted(game, new ItemStack(Items.DIAMOND_SWORD), "looting", 3));
		other.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.AMETHYST_SHARD));
		other.giveExperienceLevels(10);
		// The other player's click is claimed, and with gear, shard and enough levels it starts
		// their ritual at this lectern.
		assertEquals(InteractionResult.CONSUME, click(game, other));
		// Topping the player up to 12 levels rules out the XP refusal, leaving the busy lectern as
		// the only cause.
		player.giveExperienceLevels(10);
		assertRefused(game, player, "study.busy");
	}

	private static void assertRefused(Launcher.Game game, ServerPlayer player, String message) {
		// Clearing the overlay first stops a message left from an earlier check from satisfying
		// the contains test.
		game.client().gui.setOverlayMessage(null, false);
		// Refusals are expected to claim the click with CONSUME rather than pass it on.
		assertEquals(InteractionResult.CONSUME, click(game, player), "claimed");
		assertTrue(game.client().gui.overlayMessageString.getString().contains(message), game.client().gui.overlayMessageString.getString());
		assertTrue(lectern(game).getBook().is(Items.WRITABLE_BOOK));
	}

	/** Places a lectern and puts the book on it the way a player does. */
	private static void lectern(Launcher.Game game, ItemStack book) {
		game.level().setBlock(LECTERN, Blocks.LECTERN.defaultBlockState(), 3);
		// This overwrites the main hand, so callers set their gear only after placing the book.
		game.player().setItemInHand(InteractionHand.MAIN_HAND, book);
		click(game, game.player());
		assertTrue(game.level().getBlockState(LECTERN).getValue(LecternBlock.HAS_BOOK));
	}

	private static LecternBlockEntity lectern(Launcher.Game game) {
		return (LecternBlockEntity) game.level().getBlockEntity(LECTERN);
	}

	private static InteractionResult click(Launcher.Game game, ServerPlayer player) {
		return player.gameMode.useItemOn(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(LECTERN), Direction.UP, LECTERN, false));
	}

	/** Holds the use key on the lectern: the client repeats the click every 4 ticks. */
	private static void hold(Launcher.Game game, int ticks) {
		// The key is left down after the loop, so back-to-back holds form one continuous hold
		// unless a test releases it.
		game.client().options.keyUse.setDown(true);
		// Clicks at t = 0, 4, 8 and so on, so 20 ticks make 5 clicks and 24 make 6; a count that
		// is not a multiple of 4 rounds up, 22 giving 6 clicks and 24 ticks.
		for (int t = 0; t < ticks; t += 4) {
			click(game, game.player());
			game.tick(4);
		}
	}

	private static ItemEntity book(Launcher.Game game) {
		// Searches the lectern's block box grown by 3 in every direction and demands exactly one
		// item entity there.
		List<ItemEntity> items = game.level().getEntitiesOfClass(ItemEntity.class, new AABB(LECTERN).inflate(3));
		assertEquals(1, items.size());
		return items.get(0);
	}

	private static Holder<Enchantment> enchantment(Launcher.Game game, String name) {
		return game.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
				.getHolderOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name)));
	}

	private static ItemStack enchanted(Launcher.Game game, ItemStack stack, String name, int level) {
		stack.enchant(enchantment(game, name), level);
		return stack;
	}
}
