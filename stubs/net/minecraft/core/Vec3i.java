// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i ZERO = new Vec3i(0, 0, 0);
    private int x, y, z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    protected Vec3i setX(int x) { this.x = x; return this; }

    protected Vec3i setY(int y) { this.y = y; return this; }

    protected Vec3i setZ(int z) { this.z = z; return this; }

    /**
     * This stub always gives a new vector, even for a zero offset, where Minecraft returns this
     * same instance.
     */
    public Vec3i offset(int dx, int dy, int dz) { return new Vec3i(x + dx, y + dy, z + dz); }

    public double distSqr(Vec3i other) {
        double dx = x - other.getX(), dy = y - other.getY(), dz = z - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && x == v.getX() && y == v.getY() && z == v.getZ();
    }

    public int hashCode() { return (y + z * 31) * 31 + x; }

    public int compareTo(Vec3i o) {
        return y != o.getY() ? Integer.compare(y, o.getY()) : z != o.getZ() ? Integer.compare(z, o.getZ()) : Integer.compare(x, o.getX());
    }

    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
