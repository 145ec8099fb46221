// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;

public class SpriteContents {
    private final NativeImage originalImage;

    public SpriteContents(ResourceLocation name, NativeImage originalImage) { this.originalImage = originalImage; }

    public int width() { return originalImage.getWidth(); }
    public int height() { return originalImage.getHeight(); }
    public NativeImage getOriginalImage() { return originalImage; }
}
