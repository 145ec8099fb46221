// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

// A cauldron holding 1 to 3 levels; using an item on it runs the interaction its map has for that item.
public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);
    private final CauldronInteraction.InteractionMap interactions;

    public LayeredCauldronBlock(CauldronInteraction.InteractionMap interactions, Properties properties) {
        super(properties);
        this.interactions = interactions;
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(LEVEL); }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        CauldronInteraction interaction = interactions.map().get(stack.getItem());
        return interaction == null ? InteractionResult.PASS : interaction.interact(state, level, pos, player, hand, stack);
    }

    // One level less; the last level leaves an empty cauldron.
    public static void lowerFillLevel(BlockState state, Level level, BlockPos pos) {
        int left = state.getValue(LEVEL) - 1;
        level.setBlockAndUpdate(pos, left == 0 ? Blocks.CAULDRON.defaultBlockState() : state.setValue(LEVEL, left));
    }
}
