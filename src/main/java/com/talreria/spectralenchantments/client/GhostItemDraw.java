package com.talreria.spectralenchantments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/// Draws an item as a ghost: the stock item renderer's geometry with a flat tint, a capped
/// alpha and UVs remapped onto the ghost's own texture.
final class GhostItemDraw {
    /// Highest opacity of the rendition.
    static final float MAX_ALPHA = 0.75f;

    /// Distance at which the near-fade begins; it eases down to {@link #NEAR_FADE_END}.
    private static final float NEAR_FADE_START = 2.5f;
    private static final float NEAR_FADE_END = 1f;
    /// Visibility factor at and below {@link #NEAR_FADE_END}.
    private static final float NEAR_FADE_MIN = 0.3f;

    private GhostItemDraw() {
    }

    /// Draws untinted with no display transform.
    static void draw(Minecraft mc, GhostTextures.Ghost ghost, ItemStack stack,
                     float visibility, boolean shaderPack,
                     PoseStack poseStack, MultiBufferSource.BufferSource buffers, int seed) {
        // A white tint keeps the ghost texture's own colors.
        draw(mc, ghost, stack, visibility, GhostTint.WHITE, shaderPack, ItemDisplayContext.NONE, poseStack, buffers, seed);
    }

    /// @param tint RGB color applied to every vertex.
    /// @param shaderPack whether a shader pack is active; the tint is then scaled by the configured
    ///                   brightness outside the GUI.
    /// @param context the display context; {@code GUI} uses the ghost's GUI render type.
    static void draw(Minecraft mc, GhostTextures.Ghost ghost, ItemStack stack,
                     float visibility, int tint, boolean shaderPack, ItemDisplayContext context,
                     PoseStack poseStack, MultiBufferSource.BufferSource buffers, int seed) {
        draw(mc, ghost, stack, visibility, tint, shaderPack, context, false, poseStack, buffers, seed);
    }

    /// @param leftHand whether the item is rendered for the left hand.
    static void draw(Minecraft mc, GhostTextures.Ghost ghost, ItemStack stack,
                     float visibility, int tint, boolean shaderPack, ItemDisplayContext context, boolean leftHand,
                     PoseStack poseStack, MultiBufferSource.BufferSource buffers, int seed) {
        // Truncated to an int; e.g. visibility 1 gives 191 (0.75 × 255 = 191.25), and 0.5 gives
        // 95.
        int alpha = (int) (Mth.clamp(visibility, 0f, 1f) * MAX_ALPHA * 255f);
        // Brightness scaling applies only in the world, never in the GUI.
        int color = (shaderPack && context != ItemDisplayContext.GUI)
                ? scale(tint, SpectralClientConfig.shaderBrightness()) : tint;
        // With a shader pack, partially faded ghosts use the lit render type.
        RenderType type = context == ItemDisplayContext.GUI ? ghost.guiRenderType
                : shaderPack && visibility < 0.999f ? ghost.litRenderType : ghost.renderType;
        // The requested render type is ignored; every buffer the item renderer asks for becomes
        // this one ghost type.
        MultiBufferSource ghostBuffers = rendertype -> new GhostVertexConsumer(
                buffers.getBuffer(type), ghost, color, alpha);

        // Every requested render type is redirected into the ghost's buffer.
        mc.getItemRenderer().renderStatic(null, stack, context, leftHand, poseStack,
                ghostBuffers, mc.level, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, seed);
    }

    /**
     * Channels are not clamped, so factor must keep each within 0 to 255. Alpha bits are dropped;
     * e.g. 0x808080 at 0.5 gives 0x404040.
     */
    private static int scale(int rgb, float factor) {
        int r = Math.round(((rgb >> 16) & 0xFF) * factor);
        int g = Math.round(((rgb >> 8) & 0xFF) * factor);
        int b = Math.round((rgb & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    /// Flushes all three of the ghost's render types, whichever was drawn with.
    static void endBatch(MultiBufferSource.BufferSource buffers, GhostTextures.Ghost ghost) {
        buffers.endBatch(ghost.renderType);
        buffers.endBatch(ghost.litRenderType);
        buffers.endBatch(ghost.guiRenderType);
    }

    /// Visibility factor for geometry close to the camera: smoothstepped from
    /// {@link #NEAR_FADE_MIN} at {@link #NEAR_FADE_END} up to 1 at {@link #NEAR_FADE_START}.
    static float nearFade(double distance) {
        // Smoothstep between the two distances; e.g. at 1.75 t is 0.5, which smoothsteps to 0.5
        // and lerps to 0.65.
        float t = Mth.clamp((float) (distance - NEAR_FADE_END) / (NEAR_FADE_START - NEAR_FADE_END), 0f, 1f);
        return Mth.lerp(t * t * (3f - 2f * t), NEAR_FADE_MIN, 1f);
    }

    /// Forces the ghost's tint and alpha on every vertex and remaps UVs onto the ghost's own
    /// sprites where it has one.
    private record GhostVertexConsumer(VertexConsumer delegate, GhostTextures.Ghost ghost, int color, int alpha)
            implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        // The model's own vertex colors are ignored; the ghost's color is the only color.
        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // The model's alpha is replaced too, so the capped ghost alpha always wins.
            delegate.setColor((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            int sprite = ghost.sprite(u, v);
            // A negative sprite means the UV is outside the ghost's own sprites, so it passes
            // through unchanged.
            if (sprite < 0) {
                delegate.setUv(u, v);
            } else {
                delegate.setUv(ghost.u(sprite, u), ghost.v(sprite, v));
            }
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }
}
