// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends BlockGetter {
    boolean setBlock(BlockPos pos, BlockState state, int flags);
    boolean isClientSide();
    RandomSource getRandom();
    Difficulty getDifficulty();
    Holder<Biome> getBiome(BlockPos pos);
}
