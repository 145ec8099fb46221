package com.talreria.spectralenchantments.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModItems;
import com.talreria.spectralenchantments.index.EnchantingIndex;
import com.talreria.spectralenchantments.index.Shelves;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The index used on a shelf opens its screen on the client; the screen is driven through its own handlers. */
class EnchantingIndexScreenTest {
	private Launcher.Game game;

	@Test
	void aPickedRowGlowsOnItsShelf(@TempDir Path dir) {
		Minecraft mc = open(dir);
		// The bow tile leaves the book that fits bows (mending, on B's slot 5); left-clicking its row marks it.
		mc.screen.mouseClicked(tile(mc, 5), top(mc) + 62, 0);
		mc.screen.mouseClicked(200, row(mc, 0), 0);
		assertNull(mc.screen);
		assertEquals(Set.of(new EnchantingIndex.Location(Shelves.B, 5)), marked());

		game.tick(5);
		assertTrue(drawnGlow(mc) > 0, "outlined once faded in");
		Shelves.put(game.level(), Shelves.B, 5, ItemStack.EMPTY);
		mirror(mc, Shelves.B);
		game.tick(1);
		assertEquals(0, drawnGlow(mc), "the glow ends when the book is taken out");
	}

	@Test
	void aRenamedRowRenamesTheShelvedCopies(@TempDir Path dir) {
		Minecraft mc = open(dir);
		type(mc, "loot");
		mc.screen.mouseClicked(200, row(mc, 0), 1);
		type(mc, "Zebra");
		mc.screen.keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
		assertEquals("Zebra", Shelves.item(game.level(), Shelves.A, 0).get(DataComponents.CUSTOM_NAME).getString());
		assertEquals("Zebra", Shelves.item(game.level(), Shelves.B, 2).get(DataComponents.CUSTOM_NAME).getString());
		assertTrue(Shelves.item(game.level(), Shelves.B, 5).get(DataComponents.CUSTOM_NAME) == null);

		// Opened again, the two copies are one row under the new name.
		mc.screen.onClose();
		Shelves.use(game, Shelves.A);
		type(mc, "zebra");
		mc.screen.mouseClicked(200, row(mc, 0), 0);
		assertEquals(Set.of(new EnchantingIndex.Location(Shelves.A, 0), new EnchantingIndex.Location(Shelves.B, 2)), marked());
	}

	private Minecraft open(Path dir) {
		game = Shelves.stocked(dir, "", "[enchantingIndex]\ncooldownTicks = 0\n");
		Minecraft mc = game.client();
		// The shelves as the client receives them.
		mirror(mc, Shelves.A);
		mirror(mc, Shelves.B);
		game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ENCHANTING_INDEX.get()));
		assertTrue(Shelves.use(game, Shelves.A).consumesAction());
		assertTrue(mc.screen instanceof EnchantingIndexScreen);
		return mc;
	}

	private static void mirror(Minecraft mc, BlockPos pos) {
		mc.level.setBlock(pos, Minecraft.getInstance().getSingleplayerServer().overworld().getBlockState(pos), 3);
	}

	private static void type(Minecraft mc, String text) {
		text.chars().forEach(c -> mc.screen.charTyped((char) c, 0));
	}

	private static Set<EnchantingIndex.Location> marked() {
		return EnchantingIndexClient.GLOWS.stream().map(glow -> new EnchantingIndex.Location(glow.pos(), glow.slot())).collect(Collectors.toSet());
	}

	/** The screen's layout: the page centred, rows of 18 from 104 below its top, filter tiles of 22 from 52. */
	private static int top(Minecraft mc) {
		return (mc.screen.height - Math.min(256, mc.screen.height - 16)) / 2;
	}

	private static int tile(Minecraft mc, int index) {
		return (mc.screen.width - 212) / 2 + 16 + index * 22 + 10;
	}

	private static int row(Minecraft mc, int index) {
		return top(mc) + 104 + index * 18 + 9;
	}

	private static int drawnGlow(Minecraft mc) {
		var buffers = mc.renderBuffers().bufferSource();
		buffers.drawn.clear();
		mc.gameRenderer.render(DeltaTracker.ZERO, true);
		return buffers.drawn.entrySet().stream().filter(e -> e.getKey().toString().contains("index_glow") || e.getKey().toString().equals("lines"))
				.mapToInt(e -> e.getValue().size()).sum();
	}
}
