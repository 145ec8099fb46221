// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package com.mojang.blaze3d.platform;

// No GL here: the "bound texture" is the last AbstractTexture bound, and size queries answer from
// its pixels (GL_TEXTURE_WIDTH 4096, GL_TEXTURE_HEIGHT 4097); a texture without pixels answers 0.
public class GlStateManager {
    public static NativeImage boundImage;

    public static int _getTexLevelParameter(int target, int level, int name) {
        if (boundImage == null) return 0;
        return name == 4096 ? boundImage.getWidth() : name == 4097 ? boundImage.getHeight() : 0;
    }
}
