/*
 * Checks the Enchanting Index through the payloads the server sends the player, not through any
 * client screen. The Shelves helpers build each game, most of them with shelves A and B already
 * stocked; STOCKED is the listing that stock should produce. sent drains index payloads from the
 * player's connection and clears it, so each call sees only what was sent since the previous one.
 * locations reduces a payload to its groups of shelf slots. Tests cover use in the air and through
 * a lectern, the config switch, washing the dye off, grouping and the 4096-copy cap, how holders
 * are found, and renaming.
 */
package com.talreria.spectralenchantments.index;

import static com.talreria.spectralenchantments.index.Shelves.A;
import static com.talreria.spectralenchantments.index.Shelves.B;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModCreativeTabs;
import com.talreria.spectralenchantments.ModItems;
import com.talreria.spectralenchantments.index.EnchantingIndex.Location;
import com.talreria.spectralenchantments.network.EnchantingIndexPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The index's listing as the player receives it: used in the air, through a lectern, and the rules under them. */
class EnchantingIndexTest {
	/**
	 * Two groups of identical books: copies at slot 0 of A and slot 2 of B, then one at slot 5 of
	 * B. Group order is the order of the payload's entries.
	 */
	private static final List<List<Location>> STOCKED = List.of(List.of(new Location(A, 0), new Location(B, 2)), List.of(new Location(B, 5)));

	/**
	 * Set afresh by each test.
	 */
	private Launcher.Game game;

	@Test
	void usedInTheAirItListsTheHoldersAroundThenCoolsDown(@TempDir Path dir) {
		game = Shelves.stocked(dir, "", "");
		ServerPlayer player = game.player();
		// This book, 20 blocks east, must not appear in the listing.
		Shelves.put(game.level(), new BlockPos(20, 0, 0), 0, Shelves.book(game, "mending", 1));
		ItemStack index = index();
		// The dye colour travels in the payload's dye field.
		index.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3366FF, true));
		player.setItemInHand(InteractionHand.MAIN_HAND, index);
		player.gameMode.useItem(player, game.level(), index, InteractionHand.MAIN_HAND);
		EnchantingIndexPayload payload = sent(player).get(0);
		assertEquals(STOCKED, locations(payload), "the shelf 20 blocks away is out of reach");
		assertEquals(Optional.of(0x3366FF), payload.dye());
		assertTrue(payload.entries().get(0).book().is(net.minecraft.world.item.Items.ENCHANTED_BOOK));

		// An immediate second use sends nothing. After 40 more ticks a use sends again, so the
		// cooldown lasts at most 40 ticks.
		player.gameMode.useItem(player, game.level(), index, InteractionHand.MAIN_HAND);
		assertTrue(sent(player).isEmpty(), "cooling down");
		game.tick(40);
		player.gameMode.useItem(player, game.level(), index, InteractionHand.MAIN_HAND);
		assertEquals(1, sent(player).size());
	}

	@Test
	void anIndexLecternListsTheHoldersAroundItAndGivesTheIndexBack(@TempDir Path dir) {
		game = Shelves.stocked(dir, "", "");
		ServerPlayer player = game.player();
		BlockPos lectern = new BlockPos(0, 0, 2);
		// Flag 3 updates neighbours and sends the change to clients.
		game.level().setBlock(lectern, Blocks.LECTERN.defaultBlockState(), 3);
		player.setItemInHand(InteractionHand.MAIN_HAND, index());
		Shelves.use(game, lectern);
		assertTrue(player.getMainHandItem().isEmpty(), "the index went onto the lectern");

		// With the index on the lectern, a plain use lists the holders around it.
		Shelves.use(game, lectern);
		assertEquals(STOCKED, locations(sent(player).get(0)));

		// The key is pressed on the client, so one tick lets the server see the sneak. A sneaking
		// use then takes the index off, dropping it above the lectern and sending no listing.
		game.client().options.keyShift.setDown(true);
		game.tick(1);
		Shelves.use(game, lectern);
		assertTrue(sent(player).isEmpty());
		assertFalse(game.level().getBlockState(lectern).getValue(LecternBlock.HAS_BOOK));
		assertTrue(((LecternBlockEntity) game.level().getBlockEntity(lectern)).getBook().isEmpty());
		List<ItemEntity> dropped = game.level().getEntitiesOfClass(ItemEntity.class, new AABB(lectern.above()));
		assertTrue(dropped.get(0).getItem().is(ModItems.ENCHANTING_INDEX));
	}

	@Test
	void aDisabledIndexOpensNothingAndLeavesTheTab(@TempDir Path dir) {
		// The index is turned off through config text. Using it on shelf A and in the air must
		// then send nothing and open no screen.
		game = Shelves.stocked(dir, "[enchantingIndex]\nenabled = false\n", "");
		ServerPlayer player = game.player();
		player.setItemInHand(InteractionHand.MAIN_HAND, index());
		Shelves.use(game, A);
		player.gameMode.useItem(player, game.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
		assertTrue(sent(player).isEmpty());
		assertNull(game.client().screen);
		CreativeModeTab tab = ModCreativeTabs.ENCHANTMENTS.get();
		// The tab's contents are rebuilt for a player without operator items, to check that the
		// disabled index is left out.
		tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, game.server().registryAccess()));
		assertTrue(tab.getDisplayItems().stream().noneMatch(stack -> stack.is(ModItems.ENCHANTING_INDEX)));
	}

	@Test
	void aWaterCauldronWashesTheDyeOff(@TempDir Path dir) {
		game = Shelves.start(dir, "", "");
		BlockPos cauldron = new BlockPos(1, 0, 1);
		// The cauldron starts full at level 3. A wash uses one level, leaving 2.
		game.level().setBlock(cauldron, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), 3);
		ItemStack index = index();
		index.set(DataComponents.DYED_COLOR, new DyedItemColor(0x3366FF, true));
		game.player().setItemInHand(InteractionHand.MAIN_HAND, index);
		assertTrue(Shelves.use(game, cauldron).consumesAction());
		assertTrue(game.player().getMainHandItem().is(ModItems.ENCHANTING_INDEX));
		assertFalse(game.player().getMainHandItem().has(DataComponents.DYED_COLOR));
		assertEquals(2, game.level().getBlockState(cauldron).getValue(LayeredCauldronBlock.LEVEL));
	}

	@Test
	void identicalBooksGroupAndTheListStopsAt4096(@TempDir Path dir) {
		game = Shelves.stocked(dir, "", "");
		ServerPlayer player = game.player();
		ItemStack named = Shelves.book(game, "looting", 2);
		named.set(DataComponents.CUSTOM_NAME, Component.literal("Notes"));
		// A custom name sets this looting II book apart from the stocked copies. The level III
		// book at slot 4 differs by level.
		Shelves.put(game.level(), A, 3, named);
		Shelves.put(game.level(), A, 4, Shelves.book(game, "looting", 3));
		EnchantingIndex.open(player, List.of(A, B), index());
		assertEquals(List.of(List.of(new Location(A, 0), new Location(B, 2)), List.of(new Location(A, 3)), List.of(new Location(A, 4)),
				List.of(new Location(B, 5))), locations(sent(player).get(0)), "same item and components, else apart; plain books left out");

		List<BlockPos> holders = new ArrayList<>();
		// 4097 mending books, six to a holder along x at y 10, z 10. i / 6 gives x = 0…682: 682
		// full holders, and the last one holds slots 0–4. Only slot 0 of each holder is listed, so
		// there are 683 holders.
		for (int i = 0; i < 4097; i++) {
			BlockPos pos = new BlockPos(i / 6, 10, 10);
			if (i % 6 == 0) holders.add(pos);
			Shelves.put(game.level(), pos, i % 6, Shelves.book(game, "mending", 1));
		}
		EnchantingIndex.open(player, holders, index());
		EnchantingIndexPayload payload = sent(player).get(0);
		// All 4097 copies are one group, which stops at 4096 and marks the payload truncated.
		assertTrue(payload.truncated());
		assertEquals(4096, payload.entries().get(0).locations().size());
		// Emptying one slot leaves exactly 4096 copies, which fit without truncation.
		Shelves.put(game.level(), holders.getLast(), 0, ItemStack.EMPTY);
		EnchantingIndex.open(player, holders, index());
		assertFalse(sent(player).get(0).truncated(), "4096 copies fit");
	}

	@Test
	void holdersAreFoundJoinedAroundThePlayerAndAroundALectern(@TempDir Path dir) {
		game = Shelves.start(dir, "", "");
		Level level = game.level();
		// edge shares an edge with start (one off in x and y), and corner touches edge only at a
		// corner. apart sits two blocks past corner with a lectern between them.
		BlockPos start = new BlockPos(0, 5, 0), edge = new BlockPos(1, 6, 0), corner = new BlockPos(2, 7, 1), apart = new BlockPos(4, 7, 1);
		for (BlockPos pos : List.of(start, edge, corner, apart)) level.setBlock(pos, Blocks.CHISELED_BOOKSHELF.defaultBlockState(), 3);
		level.setBlock(new BlockPos(3, 7, 1), Blocks.LECTERN.defaultBlockState(), 3);
		assertEquals(List.of(start, edge, corner), EnchantingIndex.holdersJoined(level, start, 10), "joined at edges and corners, not through a lectern");
		// With a limit of 2 the search stops before corner.
		assertEquals(List.of(start, edge), EnchantingIndex.holdersJoined(level, start, 2));
		// Searched from (1, 6, 1): edge is one block off, corner and start are farther, and apart,
		// three blocks off in x, is left out.
		assertEquals(List.of(edge, corner, start), EnchantingIndex.holdersAround(level, new BlockPos(1, 6, 1), 2), "the one 3 blocks away is out");

		BlockPos lectern = new BlockPos(10, 5, 10), below = new BlockPos(8, 5, 10), next = new BlockPos(11, 5, 10), above = new BlockPos(12, 5, 10);
		for (BlockPos pos : List.of(below, next, above)) level.setBlock(pos, Blocks.CHISELED_BOOKSHELF.defaultBlockState(), 3);
		// Holders lie at x = 8, 11 and 12 around a lectern at x = 10. Size 4 covers x = 8…11,
		// reaching two blocks down and one up. Size 5 reaches two each way, up to x = 12.
		assertEquals(List.of(next, below), EnchantingIndex.holdersAroundLectern(level, lectern, 4), "an even size reaches one further down");
		assertEquals(List.of(next, below, above), EnchantingIndex.holdersAroundLectern(level, lectern, 5));
	}

	@Test
	void renameNamesOnlyTheCopiesStillThere(@TempDir Path dir) {
		game = Shelves.stocked(dir, "", "");
		ServerPlayer player = game.player();
		ItemStack looting = Shelves.book(game, "looting", 2);
		// B slot 2 now holds a looting III book, so the old location no longer matches the looting
		// II stack being renamed.
		Shelves.put(game.level(), B, 2, Shelves.book(game, "looting", 3));
		// A slot 6 and the slot at the origin hold no matching book. Only A slot 0 gets the name.
		EnchantingIndex.rename(player, List.of(new Location(A, 0), new Location(B, 2), new Location(A, 6), new Location(BlockPos.ZERO, 0)), looting, "Zebra");
		assertEquals("Zebra", Shelves.item(game.level(), A, 0).getHoverName().getString());
		assertNull(Shelves.item(game.level(), B, 2).get(DataComponents.CUSTOM_NAME), "another book took the slot");

		// Renaming to an empty string clears the custom name, so the book matches a fresh looting
		// II again.
		EnchantingIndex.rename(player, List.of(new Location(A, 0)), Shelves.item(game.level(), A, 0).copy(), "");
		assertTrue(ItemStack.isSameItemSameComponents(looting, Shelves.item(game.level(), A, 0)), "an empty name clears it");
	}

	private static ItemStack index() {
		return new ItemStack(ModItems.ENCHANTING_INDEX.get());
	}

	/** The index payloads sent to the player since the last look. */
	private static List<EnchantingIndexPayload> sent(ServerPlayer player) {
		List<EnchantingIndexPayload> payloads = player.connection.sent.stream().filter(packet -> packet instanceof ClientboundCustomPayloadPacket custom
				&& custom.payload() instanceof EnchantingIndexPayload).map(packet -> (EnchantingIndexPayload) ((ClientboundCustomPayloadPacket) packet).payload()).toList();
		// Clearing the connection's sent list keeps older payloads out of the next call.
		player.connection.sent.clear();
		return payloads;
	}

	private static List<List<Location>> locations(EnchantingIndexPayload payload) {
		return payload.entries().stream().map(EnchantingIndex.Entry::locations).toList();
	}
}
