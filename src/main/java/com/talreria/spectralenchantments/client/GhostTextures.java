package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Builds a pale, translucent ghost copy of an item's texture, derived from the sprites of the
 * item's own baked model, so it follows whatever texture or resource pack is in use.
 */
final class GhostTextures {

    /**
     * A ghost texture: one image holding a slot per baked sprite, side by side, plus the mapping
     * from each sprite's atlas UVs to its slot in that image.
     */
    static final class Ghost {
        final RenderType renderType;
        /** Variant lit by world light instead of drawn emissive. */
        final RenderType litRenderType;
        /** Variant used for item rendering in GUIs. */
        final RenderType guiRenderType;
        private final ResourceLocation id;
        private final TextureAtlasSprite[] sprites;
        private final float[] slotU0, slotU1, slotV1;

        private Ghost(ResourceLocation id, TextureAtlasSprite[] sprites,
                      float[] slotU0, float[] slotU1, float[] slotV1) {
            this.id = id;
            this.renderType = RenderType.entityTranslucentEmissive(id);
            this.litRenderType = RenderType.entityTranslucent(id);
            this.guiRenderType = RenderType.itemEntityTranslucentCull(id);
            this.sprites = sprites;
            this.slotU0 = slotU0;
            this.slotU1 = slotU1;
            this.slotV1 = slotV1;
        }

        /** The index of the baked sprite whose atlas UV range contains {@code (u, v)}, or -1. */
        int sprite(float u, float v) {
            for (int i = 0; i < sprites.length; i++) {
                TextureAtlasSprite s = sprites[i];
                // The 1.0e-6 margin lets a UV on a sprite's exact edge still match despite float
                // rounding. When sprites touch, the first one in baked order wins.
                if (u >= s.getU0() - 1.0e-6F && u <= s.getU1() + 1.0e-6F
                        && v >= s.getV0() - 1.0e-6F && v <= s.getV1() + 1.0e-6F) {
                    return i;
                }
            }
            return -1;
        }

        /** Map a real-sprite U to the ghost image's U. */
        float u(int sprite, float spriteU) {
            TextureAtlasSprite s = sprites[sprite];
            // This is a linear remap from the sprite's atlas U range to its slot. For example,
            // take two 16 px sprites in a 32 px image, so slot 1 spans 0.5..1.0. Halfway across
            // sprite 1 then maps to 0.75.
            return slotU0[sprite] + (spriteU - s.getU0()) / (s.getU1() - s.getU0()) * (slotU1[sprite] - slotU0[sprite]);
        }

        /** Map a real-sprite V to the ghost image's V. */
        float v(int sprite, float spriteV) {
            TextureAtlasSprite s = sprites[sprite];
            // Every slot starts at V 0, so only the slot's bottom edge scales the result. A 16 px
            // sprite in a 32 px tall image has slotV1 0.5, so its halfway V maps to 0.25.
            return (spriteV - s.getV0()) / (s.getV1() - s.getV0()) * slotV1[sprite];
        }
    }

    /**
     * Keyed by model identity. Entries stay until clear(), and a model with nothing to ghost is
     * stored as null.
     */
    private static final Map<BakedModel, Ghost> CACHE = new IdentityHashMap<>();
    private static int nextId;

    private GhostTextures() {
    }

    /** The item's ghost texture, or null when it has no texture to ghost. Built once per model. */
    @Nullable
    static Ghost get(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        // The same model the renderer resolves, so its overrides pick the same texture it draws.
        BakedModel model = mc.getItemRenderer().getModel(stack, mc.level, null, 0);
        Ghost ghost = CACHE.get(model);
        // A stored null means the model is known to have no sprites. containsKey keeps it from
        // being rebuilt on every call.
        if (ghost == null && !CACHE.containsKey(model)) {
            ghost = build(mc, stack, model);
            CACHE.put(model, ghost);
        }
        return ghost;
    }

    /** Release every ghost texture and empty the cache. */
    static void clear() {
        Minecraft mc = Minecraft.getInstance();
        for (Ghost ghost : CACHE.values()) {
            // Null entries never registered a texture, so there is nothing to release.
            if (ghost != null) mc.getTextureManager().release(ghost.id);
        }
        CACHE.clear();
    }

    @Nullable
    private static Ghost build(Minecraft mc, ItemStack stack, BakedModel model) {
        Set<TextureAtlasSprite> found = new LinkedHashSet<>();
        // The fixed seed makes random-dependent quads give the same sprites on every build.
        RandomSource random = RandomSource.create(42L);
        // Collect the sprites of every render pass and face, in first-seen order.
        for (BakedModel pass : model.getRenderPasses(stack, false)) {
            // The null side yields the unculled quads, and the six directions yield the culled
            // ones.
            for (Direction side : new Direction[]{null, Direction.DOWN, Direction.UP,
                    Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
                for (BakedQuad quad : pass.getQuads(null, side, random, ModelData.EMPTY, null)) {
                    found.add(quad.getSprite());
                }
            }
        }
        if (found.isEmpty()) return null;

        List<TextureAtlasSprite> sprites = new ArrayList<>(found);
        int width = 0;
        int height = 0;
        for (TextureAtlasSprite sprite : sprites) {
            width += sprite.contents().width();
            height = Math.max(height, sprite.contents().height());
        }
        // The width is the sum of all sprite widths and the height is the tallest sprite. Sprites
        // of 16x16 and 16x32 give a 32x32 image, and the rows below the shorter sprite are never
        // written.
        NativeImage image = new NativeImage(width, height, true);
        float[] slotU0 = new float[sprites.size()];
        float[] slotU1 = new float[sprites.size()];
        float[] slotV1 = new float[sprites.size()];
        int x0 = 0;
        for (int i = 0; i < sprites.size(); i++) {
            SpriteContents contents = sprites.get(i).contents();
            NativeImage source = contents.getOriginalImage();
            for (int y = 0; y < contents.height(); y++) {
                for (int x = 0; x < contents.width(); x++) {
                    image.setPixelRGBA(x0 + x, y, ghostPixel(source.getPixelRGBA(x, y)));
                }
            }
            slotU0[i] = x0 / (float) width;
            slotU1[i] = (x0 + contents.width()) / (float) width;
            // Slots all start at the top, so only their bottom edge varies.
            slotV1[i] = contents.height() / (float) height;
            x0 += contents.width();
        }

        // nextId is never reset, so ids issued after clear() don't reuse released ones.
        ResourceLocation id = SpectralEnchantments.id("ghost/" + nextId++);
        mc.getTextureManager().register(id, new DynamicTexture(image));
        return new Ghost(id, sprites.toArray(TextureAtlasSprite[]::new), slotU0, slotU1, slotV1);
    }

    /** A texel of the ghost: a pale luminance-based color with alpha scaled by luminance. */
    static int ghostPixel(int abgr) {
        int alpha = FastColor.ABGR32.alpha(abgr);
        // An alpha below 26 of 255, about 10%, becomes a fully transparent texel.
        if (alpha < 26) return 0;
        // These are the Rec. 601 luma weights, giving lum in 0..1.
        float lum = (0.299F * FastColor.ABGR32.red(abgr)
                + 0.587F * FastColor.ABGR32.green(abgr)
                + 0.114F * FastColor.ABGR32.blue(abgr)) / 255;
        // Red ranges over 198..255, green over 219..255, and blue is always 255. Alpha keeps
        // 55%..100% of the source. For example, opaque black becomes (198, 219, 255) with alpha
        // 140.
        int r = (int) (255 * (0.78F + 0.22F * lum));
        int g = (int) (255 * (0.86F + 0.14F * lum));
        int a = (int) (alpha * (0.55F + 0.45F * lum));
        // The arguments are in ABGR order, so the constant 255 is blue.
        return FastColor.ABGR32.color(a, 255, g, r);
    }
}
