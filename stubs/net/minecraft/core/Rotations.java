// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core;

public class Rotations {
    private final float x, y, z;

    public Rotations(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getZ() { return z; }
}
