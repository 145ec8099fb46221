// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity)); }
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return block.get(state, level, pos, collisionContext); }
    // Fluids are whole-block sources here.
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) { return fluid != Fluid.NONE && !state.isEmpty() ? Shapes.block() : Shapes.empty(); }

    /**
     * The game's enum also has FALLDAMAGE_RESETTING, which this stub lacks.
     */
    public enum Block {
        COLLIDER, OUTLINE, VISUAL;

        // The visual shape is the collision shape for every block here.
        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return this == OUTLINE ? state.getShape(level, pos, ctx) : state.getCollisionShape(level, pos, ctx);
        }
    }

    /**
     * The game also has SOURCE_ONLY and WATER modes; only NONE and ANY exist here.
     */
    public enum Fluid { NONE, ANY }
}
