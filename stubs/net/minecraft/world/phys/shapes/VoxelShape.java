// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// A shape as a list of boxes in block space.
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    // The twelve edges of every box.
    public void forAllEdges(Shapes.DoubleLineConsumer action) {
        for (AABB box : boxes) {
            for (double a : new double[] {box.minY, box.maxY}) for (double b : new double[] {box.minZ, box.maxZ}) action.consume(box.minX, a, b, box.maxX, a, b);
            for (double a : new double[] {box.minX, box.maxX}) for (double b : new double[] {box.minZ, box.maxZ}) action.consume(a, box.minY, b, a, box.maxY, b);
            for (double a : new double[] {box.minX, box.maxX}) for (double b : new double[] {box.minY, box.maxY}) action.consume(a, b, box.minZ, a, b, box.maxZ);
        }
    }

    // The nearest entry of the segment into this shape placed at pos, or null if it misses.
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 d = to.subtract(from);
        if (boxes.isEmpty() || d.lengthSqr() < 1.0E-7) return null;
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            if (box.contains(from)) return new BlockHitResult(from, Direction.getNearest(-d.x, -d.y, -d.z), pos.immutable(), true);
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty() || hit.get().distanceToSqr(from) >= bestDist) continue;
            Vec3 p = hit.get();
            bestDist = p.distanceToSqr(from);
            best = new BlockHitResult(p, face(d, new double[] {
                    Math.abs(p.x - (d.x > 0 ? box.minX : box.maxX)), Math.abs(p.y - (d.y > 0 ? box.minY : box.maxY)), Math.abs(p.z - (d.z > 0 ? box.minZ : box.maxZ))}), pos.immutable(), false);
        }
        return best;
    }

    // The face the motion d enters through: of the axes it moves along, the one whose entry plane the
    // hit point lies on, on the side facing the motion.
    private static Direction face(Vec3 d, double[] gaps) {
        double[] comp = {d.x, d.y, d.z};
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (comp[i] == 0) continue;
            if (axis < 0 || gaps[i] < gaps[axis]) axis = i;
        }
        return switch (axis) {
            case 0 -> d.x > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> d.y > 0 ? Direction.DOWN : Direction.UP;
            default -> d.z > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
