// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SnowLayerBlock extends Block {
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 8);

    public SnowLayerBlock(Properties properties) { super(properties); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LAYERS); }
    @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return box(0, 0, 0, 16, state.getValue(LAYERS) * 2, 16); }
    // One layer less than it looks, so entities sink in a little; a single layer does not block.
    @Override public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        int layers = state.getValue(LAYERS);
        return layers == 1 ? Shapes.empty() : box(0, 0, 0, 16, (layers - 1) * 2, 16);
    }
    @Override public boolean canBeReplaced(BlockState state) { return state.getValue(LAYERS) == 1; }
    /**
     * Only the sturdy top face below is tested; Minecraft also checks the snow survival tags and
     * accepts a full eight-layer snow block beneath.
     */
    @Override public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) { return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP); }
}
