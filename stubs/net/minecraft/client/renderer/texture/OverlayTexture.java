// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer.texture;

// The overlay coordinates: u is the white flash (0..15), v is 3 for the red hurt tint, 10 for none.
public class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    public static int pack(int u, int v) { return u | v << 16; }
    public static int u(float whiteOverlay) { return (int) (whiteOverlay * 15); }
    public static int v(boolean hurt) { return hurt ? 3 : 10; }
}
