// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

// The block state at a position when taken, to put back if a placement is refused.
public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return new BlockSnapshot(level, pos, level.getBlockState(pos));
    }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    public boolean restore() { return level.setBlock(pos, state, 3); }
}
