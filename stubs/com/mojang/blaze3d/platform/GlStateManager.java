// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

// No GL here: the "bound texture" is the last AbstractTexture bound, and size queries answer from
// its pixels (GL_TEXTURE_WIDTH, GL_TEXTURE_HEIGHT); a texture without pixels answers 0.
public class GlStateManager {
    public static NativeImage boundImage;

    public static int _getTexLevelParameter(int target, int level, int name) {
        if (boundImage == null) return 0;
        return name == GL11.GL_TEXTURE_WIDTH ? boundImage.getWidth() : name == GL11.GL_TEXTURE_HEIGHT ? boundImage.getHeight() : 0;
    }
}
