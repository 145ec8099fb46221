// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private static final LayeredDraw.Layer NOTHING = (graphics, deltaTracker) -> {};
    public Component overlayMessageString;
    // Bottom to top: vanilla's layers (only the hotbar draws anything the mod reads: its items' decorations),
    // then those the mods registered.
    public final List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = new ArrayList<>(List.of(Map.entry(VanillaGuiLayers.HOTBAR, this::renderHotbar),
            Map.entry(VanillaGuiLayers.JUMP_METER, NOTHING), Map.entry(VanillaGuiLayers.EXPERIENCE_BAR, NOTHING), Map.entry(VanillaGuiLayers.EXPERIENCE_LEVEL, NOTHING)));

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessageString = message; }

    // Each layer between its RenderGuiLayerEvent.Pre and Post; a cancelled Pre skips the layer.
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Map.Entry<ResourceLocation, LayeredDraw.Layer> layer : layers) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, deltaTracker, layer.getKey())).isCanceled()) continue;
            layer.getValue().render(graphics, deltaTracker);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, deltaTracker, layer.getKey()));
        }
    }

    // The nine hotbar slots centred at the bottom, the off hand to their left.
    private void renderHotbar(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        Inventory inventory = mc.player.getInventory();
        int x = graphics.guiWidth() / 2 - 88, y = graphics.guiHeight() - 19;
        for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) renderSlot(graphics, mc, inventory.getItem(slot), x + slot * 20, y);
        renderSlot(graphics, mc, inventory.getItem(Inventory.SLOT_OFFHAND), x - 29, y);
    }

    private static void renderSlot(GuiGraphics graphics, Minecraft mc, ItemStack stack, int x, int y) {
        graphics.renderItem(stack, x, y);
        graphics.renderItemDecorations(mc.font, stack, x, y);
    }
}
