// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package com.mojang.blaze3d.platform;

// Pixels are held in an int array, ABGR like the game's images.
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixelRGBA(int x, int y) { return pixels[x + y * width]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[x + y * width] = abgr; }

    // Copies the bound texture's pixels in, as far as both images reach.
    public void downloadTexture(int level, boolean opaque) {
        NativeImage from = GlStateManager.boundImage;
        if (from == null) return;
        for (int y = 0; y < Math.min(height, from.height); y++) {
            for (int x = 0; x < Math.min(width, from.width); x++) {
                int p = from.getPixelRGBA(x, y);
                setPixelRGBA(x, y, opaque ? p | 0xFF000000 : p);
            }
        }
    }

    @Override
    public void close() {}
}
