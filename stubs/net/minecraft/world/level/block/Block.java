// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : stateDefinition.getProperties()) first.put(p, p.getPossibleValues().iterator().next());
        defaultBlockState = new BlockState(this, first);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    @SuppressWarnings("unchecked")
    public Holder.Reference<Block> builtInRegistryHolder() { return (Holder.Reference<Block>) BuiltInRegistries.BLOCK.wrapAsHolder(this); }
    @Override public Item asItem() { return Item.BY_BLOCK.getOrDefault(this, Items.AIR); }

    /**
     * Ids go to states in the order they are first asked for, not in the game's fixed registry
     * order.
     */
    public static int getId(BlockState state) {
        int id = STATE_IDS.indexOf(state);
        if (id < 0) { STATE_IDS.add(state); id = STATE_IDS.size() - 1; }
        return id;
    }

    // Shapes are given in sixteenths of a block, as models are.
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16); }

    /**
     * A face is full only if one single box spans it; the game also counts a face covered by
     * several boxes together.
     */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        int[] step = {face.getStepX(), face.getStepY(), face.getStepZ()};
        for (AABB b : shape.toAabbs()) {
            double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
            boolean full = true;
            for (int i = 0; i < 3 && full; i++) {
                boolean reachesHi = hi[i] >= 1 - 1.0E-7, reachesLo = lo[i] <= 1.0E-7;
                full = step[i] > 0 ? reachesHi : step[i] < 0 ? reachesLo : reachesHi && reachesLo;
            }
            if (full) return true;
        }
        return false;
    }

    public boolean isAir() { return properties.isAir; }
    public float defaultDestroyTime() { return properties.destroyTime; }
    public float getExplosionResistance() { return properties.explosionResistance; }
    public boolean requiresCorrectToolForDrops() { return properties.requiresCorrectToolForDrops; }
    public SoundType getSoundType(BlockState state) { return properties.soundType; }
    public boolean canBeReplaced(BlockState state) { return properties.replaceable; }
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) { return true; }
    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }
    public RenderShape getRenderShape(BlockState state) { return isAir() ? RenderShape.INVISIBLE : RenderShape.MODEL; }
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return isAir() ? Shapes.empty() : Shapes.block(); }
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return properties.hasCollision ? getShape(state, level, pos, ctx) : Shapes.empty(); }
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }

    // Progress per tick: dig speed over hardness, over 30 with the right tool and over 100 without.
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness == -1) return 0;
        return player.getDigSpeed(state, pos) / hardness / (player.hasCorrectToolForDrops(state) ? 30 : 100);
    }

    /**
     * Asks the player only; NeoForge's default also posts a harvest-check event.
     */
    public boolean canHarvestBlock(BlockState state, BlockGetter level, BlockPos pos, Player player) { return player.hasCorrectToolForDrops(state); }
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }
    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {}

    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return level.setBlock(pos, fluid.createLegacyBlock(), 3);
    }

    // A plain block gives no experience when broken.
    public int getExpDrop(BlockState state, LevelAccessor level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) { return 0; }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        Block block = state.getBlock();
        // The game rolls the loot table; here each break gives one of the block's item, or of its
        // dropsLike target, whatever the tool.
        Item item = (block.properties.drops != null ? block.properties.drops : block).asItem();
        if (!block.properties.noLootTable && item != Items.AIR) drops.add(new ItemStack(item));
        return drops;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) { dropResources(state, level, pos, level.getBlockEntity(pos), null, ItemStack.EMPTY); }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity breaker, ItemStack tool) {
        if (!(level instanceof ServerLevel server)) return;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : getDrops(state, server, pos, blockEntity, breaker, tool)) drops.add(itemAt(level, pos, stack));
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(server, pos, state, blockEntity, drops, breaker, tool));
        if (event.isCanceled()) return;
        for (ItemEntity drop : event.getDrops()) level.addFreshEntity(drop);
        if (event.getDroppedExperience() > 0) state.getBlock().popExperience(server, pos, event.getDroppedExperience());
    }

    private static ItemEntity itemAt(Level level, BlockPos pos, ItemStack stack) {
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDefaultPickUpDelay();
        return item;
    }

    // The item appears just outside the face and drifts away from it.
    public static void popResourceFromFace(Level level, BlockPos pos, Direction face, ItemStack stack) {
        // Position and speed are fixed here; the game randomises both and also checks the
        // block-drops game rule.
        if (level.isClientSide || stack.isEmpty()) return;
        int sx = face.getStepX(), sy = face.getStepY(), sz = face.getStepZ();
        double x = pos.getX() + 0.5 + sx * 0.6, z = pos.getZ() + 0.5 + sz * 0.6;
        double y = pos.getY() + (sy > 0 ? 1.0 : sy < 0 ? -0.25 : 0.375);
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.setDeltaMovement(new Vec3(sx * 0.1, sy * 0.1, sz * 0.1));
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    /**
     * Awards the orbs without the block-drops game rule check that the game makes.
     */
    public void popExperience(ServerLevel level, BlockPos pos, int amount) { ExperienceOrb.award(level, Vec3.atCenterOf(pos), amount); }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
