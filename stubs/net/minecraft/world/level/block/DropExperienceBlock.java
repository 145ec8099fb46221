// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

// A block that gives experience when broken (the game's takes a range; the ones here give a fixed amount).
public class DropExperienceBlock extends Block {
    private final int experience;

    public DropExperienceBlock(int experience, Properties properties) {
        super(properties);
        this.experience = experience;
    }

    @Override
    public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) { return experience; }
}
