// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    /**
     * Fixed overworld limits for every dimension; in Minecraft they come from the dimension type,
     * so the Nether and the End span 0 to 256 instead.
     */
    default int getMinBuildHeight() { return -64; }
    default int getMaxBuildHeight() { return 320; }
    default boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }

    // The first block (shape chosen by the context) or fluid the segment enters, else a miss at its end.
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        return traverseBlocks(from, to, ctx, (c, pos) -> {
            BlockHitResult block = c.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            BlockHitResult fluid = c.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            if (block == null || fluid == null) return block != null ? block : fluid;
            return from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(fluid.getLocation()) ? block : fluid;
        }, c -> {
            Vec3 back = from.subtract(to);
            return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
        });
    }

    // Visits the block positions the segment passes through, in order, until visit gives non-null.
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visit, Function<C, T> onMiss) {
        if (from.equals(to)) return onMiss.apply(context);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        T result = visit.apply(context, new BlockPos(x, y, z));
        if (result != null) return result;
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        // Fraction of the segment per block along each axis, and to the first boundary.
        double stepX = sx == 0 ? Double.MAX_VALUE : sx / dx, stepY = sy == 0 ? Double.MAX_VALUE : sy / dy, stepZ = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double nextX = stepX * (sx > 0 ? 1 - (from.x - x) : from.x - x), nextY = stepY * (sy > 0 ? 1 - (from.y - y) : from.y - y), nextZ = stepZ * (sz > 0 ? 1 - (from.z - z) : from.z - z);
        while (nextX <= 1 || nextY <= 1 || nextZ <= 1) {
            if (nextX < nextY && nextX < nextZ) { x += sx; nextX += stepX; }
            else if (nextY < nextZ) { y += sy; nextY += stepY; }
            else { z += sz; nextZ += stepZ; }
            result = visit.apply(context, new BlockPos(x, y, z));
            if (result != null) return result;
        }
        return onMiss.apply(context);
    }
}
