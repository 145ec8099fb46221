// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }
    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }

    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB inflate(double dx, double dy, double dz) { return new AABB(minX - dx, minY - dy, minZ - dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }
    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z), maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }
    public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }
    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }
    public boolean contains(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }
    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    // Squared distance from the point to the nearest point of the box (0 inside).
    public double distanceToSqr(Vec3 v) {
        double dx = Math.max(Math.max(minX - v.x, v.x - maxX), 0), dy = Math.max(Math.max(minY - v.y, v.y - maxY), 0), dz = Math.max(Math.max(minZ - v.z, v.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    // Slab test along the segment from -> to: the entry point, if the segment enters the box.
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        // A start inside the box yields the start itself here; Minecraft checks only faces crossed
        // ahead of the start and gives empty there.
        double[] t = {0, 1};
        Vec3 d = to.subtract(from);
        if (!slab(from.x, d.x, minX, maxX, t) || !slab(from.y, d.y, minY, maxY, t) || !slab(from.z, d.z, minZ, maxZ, t)) return Optional.empty();
        return Optional.of(from.add(d.scale(t[0])));
    }

    static boolean slab(double o, double d, double lo, double hi, double[] t) {
        if (Math.abs(d) < 1.0E-9) return o >= lo && o <= hi;
        double a = (lo - o) / d, b = (hi - o) / d;
        t[0] = Math.max(t[0], Math.min(a, b));
        t[1] = Math.min(t[1], Math.max(a, b));
        return t[0] <= t[1];
    }

    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
