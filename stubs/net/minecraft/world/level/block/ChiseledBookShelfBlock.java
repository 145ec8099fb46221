// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike the game's shelf, this has no use handler, so players cannot place or take books by hand.
 */
public class ChiseledBookShelfBlock extends Block implements EntityBlock {
    public static final List<BooleanProperty> SLOT_OCCUPIED_PROPERTIES = IntStream.range(0, 6).mapToObj(i -> BooleanProperty.create("slot_" + i + "_occupied")).toList();

    public ChiseledBookShelfBlock(Properties properties) { super(properties); }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HorizontalDirectionalBlock.FACING);
        SLOT_OCCUPIED_PROPERTIES.forEach(builder::add);
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChiseledBookShelfBlockEntity(pos, state); }
}
