package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

/// Ghost versions of loaded textures: each pixel of the original is passed through
/// {@link GhostTextures#ghostPixel} into a new dynamic texture.
final class GhostSkins {
    /// Ghost texture by original texture.
    private static final Map<ResourceLocation, ResourceLocation> CACHE = new HashMap<>();
    /// Textures that are never converted (atlases and oversized ones).
    private static final Set<ResourceLocation> FAILED = new HashSet<>();

    private static int nextId;

    private GhostSkins() {
    }

    /// The ghost version when one can be built, else the skin itself.
    static ResourceLocation get(ResourceLocation skin) {
        ResourceLocation ghost = find(skin);
        return ghost != null ? ghost : skin;
    }

    /// The ghost version, building it on first request.
    @Nullable
    static ResourceLocation find(ResourceLocation texture) {
        ResourceLocation ghost = CACHE.get(texture);
        // Atlases and oversized textures are remembered as failed, so they are never checked again
        // until clear.
        if (ghost == null && !FAILED.contains(texture)) {
            ghost = build(texture);
            if (ghost != null) {
                CACHE.put(texture, ghost);
            }
        }
        return ghost;
    }

    /// Releases every built ghost texture and forgets all results.
    static void clear() {
        Minecraft mc = Minecraft.getInstance();
        // Built textures are released before the cache forgets them, so none is left registered.
        CACHE.values().forEach(mc.getTextureManager()::release);
        CACHE.clear();
        FAILED.clear();
    }

    private static ResourceLocation build(ResourceLocation skin) {
        // GL queries and texture downloads must run on the render thread.
        RenderSystem.assertOnRenderThread();
        Minecraft mc = Minecraft.getInstance();
        AbstractTexture texture = mc.getTextureManager().getTexture(skin);
        if (texture instanceof TextureAtlas) {
            // Atlases are never converted.
            FAILED.add(skin);
            return null;
        }
        // Binding must come first; the size queries and downloadTexture read whichever texture is
        // bound.
        texture.bind();
        int width = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int height = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // Textures over 1024 pixels on either side are never converted.
        if (width > 1024 || height > 1024) {
            FAILED.add(skin);
            return null;
        }
        // Zero-size results are not recorded as failed, so they are tried again on the next
        // request.
        if (width <= 0 || height <= 0) {
            return null;
        }
        NativeImage image = new NativeImage(width, height, false);
        image.downloadTexture(0, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setPixelRGBA(x, y, GhostTextures.ghostPixel(image.getPixelRGBA(x, y)));
            }
        }
        // nextId is not reset by clear, so new ids never reuse a released one.
        ResourceLocation id = SpectralEnchantments.id("ghost_skin/" + nextId++);
        mc.getTextureManager().register(id, new DynamicTexture(image));
        return id;
    }
}
