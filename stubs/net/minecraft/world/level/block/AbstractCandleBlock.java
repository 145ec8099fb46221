// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractCandleBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    protected AbstractCandleBlock(Properties properties) { super(properties); }

    public static boolean isLit(BlockState state) { return state.getBlock() instanceof AbstractCandleBlock && state.getValue(LIT); }
    /**
     * Only sets lit to false, unlike the game, which also plays a sound and shows smoke.
     */
    public static void extinguish(Player player, BlockState state, LevelAccessor level, BlockPos pos) { level.setBlock(pos, state.setValue(LIT, false), 11); }
}
