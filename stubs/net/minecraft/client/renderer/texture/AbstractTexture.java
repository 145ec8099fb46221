// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

// No GL textures: binding makes this texture's pixels (if it has any) the ones GL queries read.
public abstract class AbstractTexture implements AutoCloseable {
    protected NativeImage pixels() { return null; }

    public void bind() { GlStateManager.boundImage = pixels(); }

    @Override
    public void close() {}
}
