// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

// One combination of property values of a block; all states of a block share one table, so equal
// values give the same instance.
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> table;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this(block, values, new HashMap<>()); }
    private BlockState(Block block, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
        this.block = block; this.values = values; this.table = table;
        table.put(values, this);
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return block.builtInRegistryHolder().is(tag); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        if (!p.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, value);
        BlockState known = table.get(next);
        // States are made on first request here; Minecraft builds every combination when the state
        // definition is created and only looks them up.
        return known != null ? known : new BlockState(block, next, table);
    }

    public boolean isAir() { return block.isAir(); }
    /**
     * This asks the block, so snow layers answer by their layer count; Minecraft's no-argument
     * form returns only the properties' replaceable flag.
     */
    public boolean canBeReplaced() { return block.canBeReplaced(this); }
    public boolean requiresCorrectToolForDrops() { return block.requiresCorrectToolForDrops(); }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.defaultDestroyTime(); }
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) { return block.getDestroyProgress(this, player, level, pos); }
    public boolean canSurvive(BlockGetter level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    public boolean canHarvestBlock(BlockGetter level, BlockPos pos, Player player) { return block.canHarvestBlock(this, level, pos, player); }
    public boolean onDestroyedByPlayer(Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) { return block.onDestroyedByPlayer(this, level, pos, player, willHarvest, fluid); }
    public int getExpDrop(LevelAccessor level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) { return block.getExpDrop(this, level, pos, blockEntity, breaker, tool); }
    public FluidState getFluidState() { return block.getFluidState(this); }
    public RenderShape getRenderShape() { return block.getRenderShape(this); }
    public SoundType getSoundType(BlockGetter level, BlockPos pos, Entity entity) { return block.getSoundType(this); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return block.getShape(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return block.getCollisionShape(this, level, pos, ctx); }
    /**
     * This tests the collision shape; Minecraft tests the block's support shape, which some
     * blocks, snow layers among them, set differently.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return Block.isFaceFull(getCollisionShape(level, pos), face); }
    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) { return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit); }

    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
