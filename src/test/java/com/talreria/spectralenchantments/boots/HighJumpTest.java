/*
 * Tests High Jump across the client and server of one started game. Holding jump on the client
 * charges a leap, HighJumpPayload carries the power to the server, and the server lowers the fall
 * distance of the next landing by the extra height. The tests read the GUI layers the client
 * draws, track the peak height of the client's player, and measure damage on the server's player
 * with fall. LivingFallEvent listeners at the highest and lowest priority record the distance
 * before and after it is forgiven. HEIGHTS sets the height per level, and start and wear are
 * reused by SpringyTest.
 */
package com.talreria.spectralenchantments.boots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.TestGames;
import com.talreria.spectralenchantments.client.HighJumpClient;
import com.talreria.spectralenchantments.network.HighJumpPayload;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** High Jump: the client charges and launches, the server forgives the extra height on landing. */
class HighJumpTest {
	/** Level III leaps 8 blocks at full power. */
	private static final String HEIGHTS = "[highJump]\nheights = [2.0, 3.0, 8.0]\n";

	/** Keys are the one client's: none stays held into another test. */
	@AfterEach
	void letGo() {
		Minecraft.getInstance().options.keyJump.setDown(false);
		Minecraft.getInstance().options.keyShift.setDown(false);
	}

	@Test
	void holdingJumpChargesInPlaceOfTheXpBarAndReleasingLeapsWithTheLandingForgiven(@TempDir Path dir) {
		Launcher.Game game = start(dir, HEIGHTS);
		wear(game, EquipmentSlot.FEET, Items.DIAMOND_BOOTS, ModEnchantments.HIGH_JUMP, 3);
		Minecraft mc = game.client();
		List<ResourceLocation> drawn = new ArrayList<>();
		Consumer<RenderGuiLayerEvent.Post> record = event -> drawn.add(event.getName());
		// The listener records the name of every GUI layer drawn, so the two render calls can be
		// compared.
		NeoForge.EVENT_BUS.addListener(record);
		game.tick(2);
		// One render before charging shows the normal experience bar.
		mc.gui.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), DeltaTracker.ZERO);
		assertTrue(drawn.contains(VanillaGuiLayers.EXPERIENCE_BAR));
		drawn.clear();
		mc.options.keyJump.setDown(true);
		game.tick(22); // a plain hop, then ten ticks charging on the ground
		mc.gui.render(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), DeltaTracker.ZERO);
		// The listener is removed right after the second render, so later ticks add nothing to the
		// list.
		NeoForge.EVENT_BUS.unregister(record);
		assertTrue(drawn.contains(HighJumpClient.BAR_LAYER));
		assertFalse(drawn.contains(VanillaGuiLayers.EXPERIENCE_BAR), "the charge bar takes the XP bar's place");
		assertFalse(drawn.contains(VanillaGuiLayers.EXPERIENCE_LEVEL));

		// Letting go of jump fires the leap, and the loop keeps the highest Y the client's player
		// reaches in 40 ticks.
		mc.options.keyJump.setDown(false);
		double peak = 0;
		for (int i = 0; i < 40; i++) {
			game.tick(1);
			peak = Math.max(peak, mc.player.getY());
		}
		// Level III at full charge should peak 8 blocks above the floor at y 0.
		assertEquals(8.0, peak, 0.05, "full charge reaches the level's height");
		assertTrue(game.player().onGround());
		// If it were not forgiven, an 8-block fall would cost 5 health, one point per block past
		// 3, so full health shows the landing was forgiven.
		assertEquals(20, game.player().getHealth(), "the 8-block fall is forgiven down to a plain jump's");
	}

	@Test
	void anOutOfRangePowerIsIgnored(@TempDir Path dir) {
		Launcher.Game game = start(dir, HEIGHTS);
		wear(game, EquipmentSlot.FEET, Items.DIAMOND_BOOTS, ModEnchantments.HIGH_JUMP, 3);
		game.tick(2);
		// 1.5 is above the full power of 1F used elsewhere, and NaN fails every numeric
		// comparison; neither may change anything. Health is not restored between falls, so the
		// two falls of 7 each bring 20 down to 6.
		for (float power : new float[] {1.5F, Float.NaN}) {
			PacketDistributor.sendToServer(new HighJumpPayload(power));
			assertEquals(7, fall(game, 10), "power " + power + ": a plain 10-block fall");
		}
	}

	@Test
	void theNextLandingIsForgivenExactlyTheExtraHeight(@TempDir Path dir) {
		Launcher.Game game = start(dir, HEIGHTS);
		wear(game, EquipmentSlot.FEET, Items.DIAMOND_BOOTS, ModEnchantments.HIGH_JUMP, 3);
		List<Float> before = new ArrayList<>(), after = new ArrayList<>();
		Consumer<LivingFallEvent> first = event -> {
			if (event.getEntity() == game.player()) before.add(event.getDistance());
		}, last = event -> {
			if (event.getEntity() == game.player()) after.add(event.getDistance());
		};
		// The highest-priority listener sees the distance before any change and the lowest sees it
		// after, so their difference is the amount forgiven.
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, first);
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, last);
		game.tick(2);
		// The half-power leap is followed by two falls, and only the first may be forgiven.
		PacketDistributor.sendToServer(new HighJumpPayload(0.5F));
		fall(game, 10);
		fall(game, 10);
		PacketDistributor.sendToServer(new HighJumpPayload(1F));
		// 201 ticks pass before the next fall, one tick past the 200-tick window, so this leap
		// must lapse.
		game.tick(201);
		fall(game, 10);
		NeoForge.EVENT_BUS.unregister(first);
		NeoForge.EVENT_BUS.unregister(last);
		assertEquals(3, before.size());
		assertEquals((8 - JumpPhysics.VANILLA_JUMP_HEIGHT) / 2, before.get(0) - after.get(0), 1e-4, "half power: half the lift above a plain jump");
		assertEquals(before.get(1), after.get(1), "only the next landing");
		assertEquals(before.get(2), after.get(2), "a leap not landed within 200 ticks");
	}

	@Test
	void aLandingSpringyBouncesConsumesTheLeap(@TempDir Path dir) {
		Launcher.Game game = start(dir, HEIGHTS);
		wear(game, EquipmentSlot.FEET, Items.DIAMOND_BOOTS, ModEnchantments.HIGH_JUMP, 3);
		// Springy is added to the boots on both sides, because wear gave the client its own copy
		// of the stack.
		for (Player player : List.of(game.player(), game.client().player))
			player.getItemBySlot(EquipmentSlot.FEET).enchant(game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(ModEnchantments.SPRINGY), 1);
		game.tick(2);
		PacketDistributor.sendToServer(new HighJumpPayload(1F));
		// Zero damage means Springy bounced the forgiven landing.
		assertEquals(0, fall(game, 10), "Springy bounces the landing");
		game.tick(60); // the bounces die down
		game.client().options.keyShift.setDown(true);
		// Only 100 ticks have passed since the leap was sent, inside its 200-tick window, so the
		// full 7 of a plain 10-block fall shows the bounced landing used up the leap.
		assertEquals(7, fall(game, 10), "a later fall, sneaking so Springy leaves it, is not forgiven");
	}

	/** The server moves the player up to the height; it falls back to the floor. The damage taken. */
	private static float fall(Launcher.Game game, double height) {
		// The server's player is moved to the given height above the floor, and 40 ticks let it
		// fall, land and take damage; the health difference is returned, so 0 means no damage.
		ServerPlayer player = game.player();
		float health = player.getHealth();
		player.moveTo(player.getX(), height, player.getZ(), player.getYRot(), player.getXRot());
		game.tick(40);
		return health - player.getHealth();
	}

	static Launcher.Game start(Path dir, String server) {
		// The server config text goes last, after an empty first text: HEIGHTS here, and an empty
		// string from SpringyTest.
		return TestGames.start(dir, "", server);
	}

	/** Armour put on: the server's player wears it, and the client's copy of the player shows it. */
	static void wear(Launcher.Game game, EquipmentSlot slot, Item item, ResourceKey<Enchantment> enchantment, int level) {
		// The enchantment comes from the server's registry, and the client's player gets a copy so
		// the two sides never share one stack; any later change must be made on both.
		ItemStack stack = new ItemStack(item);
		stack.enchant(game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(enchantment), level);
		game.player().setItemSlot(slot, stack);
		game.client().player.setItemSlot(slot, stack.copy());
	}
}
