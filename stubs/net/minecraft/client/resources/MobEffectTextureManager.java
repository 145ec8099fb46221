// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.resources;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

// No effect icons are loaded: each effect gets a blank 18x18 sprite filling its own atlas.
public class MobEffectTextureManager {
    private static final ResourceLocation ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/mob_effects.png");

    public TextureAtlasSprite get(Holder<MobEffect> effect) {
        return new TextureAtlasSprite(ATLAS, new SpriteContents(ATLAS, new NativeImage(18, 18, false)), 18, 18, 0, 0);
    }
}
