// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

// The default border: a square 59,999,968 blocks wide around the origin.
public class WorldBorder {
    private static final double HALF = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) { return pos.getX() + 1 > -HALF && pos.getX() < HALF && pos.getZ() + 1 > -HALF && pos.getZ() < HALF; }
}
