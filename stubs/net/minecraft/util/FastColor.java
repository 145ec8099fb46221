// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.util;

// Packed colours: ARGB32 has alpha in the top byte then red, green, blue; ABGR32 has alpha, blue, green, red.
public class FastColor {
    public static class ARGB32 {
        public static int alpha(int c) { return c >>> 24; }

        public static int red(int c) { return c >> 16 & 0xFF; }

        public static int green(int c) { return c >> 8 & 0xFF; }

        public static int blue(int c) { return c & 0xFF; }

        public static int color(int a, int r, int g, int b) { return a << 24 | r << 16 | g << 8 | b; }

        public static int color(int alpha, int rgb) { return alpha << 24 | rgb & 0xFFFFFF; }

        public static int opaque(int c) { return c | 0xFF000000; }

        public static int colorFromFloat(float a, float r, float g, float b) {
            return color(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
        }
    }

    public static class ABGR32 {
        public static int alpha(int c) { return c >>> 24; }

        public static int blue(int c) { return c >> 16 & 0xFF; }

        public static int green(int c) { return c >> 8 & 0xFF; }

        public static int red(int c) { return c & 0xFF; }

        public static int color(int a, int b, int g, int r) { return a << 24 | b << 16 | g << 8 | r; }
    }
}
