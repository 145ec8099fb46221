// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core;

import java.util.Locale;

import org.joml.Vector3f;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z), SOUTH(0, 0, 1, Axis.Z), WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private final Vec3i normal;
    private final Axis axis;

    Direction(int x, int y, int z, Axis axis) {
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
    }

    public Axis getAxis() { return axis; }

    public Vec3i getNormal() { return normal; }

    public int getStepX() { return normal.getX(); }

    public int getStepY() { return normal.getY(); }

    public int getStepZ() { return normal.getZ(); }

    public Vector3f step() { return new Vector3f(getStepX(), getStepY(), getStepZ()); }

    public Direction getOpposite() { return values()[ordinal() ^ 1]; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    public String getSerializedName() { return getName(); }

    /**
     * For a zero vector this returns DOWN, since a dot of 0 beats negative infinity; the game
     * starts its best at Float.MIN_VALUE and returns NORTH there.
     */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis implements StringRepresentable {
        X, Y, Z;

        public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }
}
