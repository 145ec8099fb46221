// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

// Drawing does nothing; the pose stack, the GUI size and the tooltip colour event are real.
public class GuiGraphics {
    // The item decorators gathered at start (RegisterItemDecorationsEvent), by item.
    public static final Map<Item, List<IItemDecorator>> ITEM_DECORATORS = new HashMap<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public void fill(int x1, int y1, int x2, int y2, int color) {}
    // A filled rectangle is one quad in the buffer of its render type.
    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {
        VertexConsumer consumer = bufferSource.getBuffer(type);
        for (int[] corner : new int[][] {{x1, y1}, {x1, y2}, {x2, y2}, {x2, y1}}) consumer.addVertex(pose.last(), corner[0], corner[1], 0);
    }

    // NeoForge's part of the decorations: every decorator registered for the item, in order.
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) for (IItemDecorator decorator : ITEM_DECORATORS.getOrDefault(stack.getItem(), List.of())) decorator.render(this, font, stack, x, y);
    }
    public void hLine(int x1, int x2, int y, int color) {}
    public void vLine(int x, int y1, int y2, int color) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}
    public void blitSprite(ResourceLocation sprite, int texWidth, int texHeight, int u, int v, int x, int y, int width, int height) {}
    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {}
    public void renderItem(ItemStack stack, int x, int y) {}

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    /**
     * The text and lines are ignored: only the colour event is posted, with an empty stack when no
     * stack is given, and nothing is measured or drawn.
     */
    public void renderTooltip(Font font, Component text, int x, int y) { tooltip(font, ItemStack.EMPTY, x, y); }
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) { tooltip(font, ItemStack.EMPTY, x, y); }
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y, ItemStack stack) { tooltip(font, stack, x, y); }

    private void tooltip(Font font, ItemStack stack, int x, int y) {
        // Only the colour event is posted, not the Pre event the game posts first, and the default
        // background and border colours differ from the game's purple tooltip colours.
        NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Color(stack, this, x, y, font, 0xF0000000, 0xFF404040, 0xFF202020));
    }
}
