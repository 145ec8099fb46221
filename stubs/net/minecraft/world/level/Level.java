// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

// A world held in memory: block states by position (missing = air), block entities, and a list of
// entities. Every position inside the build height is loaded.
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final WorldBorder worldBorder = new WorldBorder();
    private DamageSources damageSources;
    protected long gameTime;
    protected Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension; this.registryAccess = registryAccess; this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(String name) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name)); }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public MinecraftServer getServer() { return null; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    public long getGameTime() { return gameTime; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    // One biome per dimension, looked up in the biome registry.
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        String name = dimension == NETHER ? "nether_wastes" : dimension == END ? "the_end" : "plains";
        return registryAccess.registryOrThrow(Registries.BIOME).getHolderOrThrow(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name)));
    }

    // --- blocks ---

    public boolean isInWorldBounds(BlockPos pos) { return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000; }
    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos); }
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public boolean mayInteract(Player player, BlockPos pos) { return worldBorder.isWithinBounds(pos); }

    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    // Stores the state; a new block gets its block entity, a changed state is passed to the kept one.
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        BlockEntity kept = blockEntities.get(pos);
        if (old.getBlock() != state.getBlock()) {
            if (kept != null) blockEntities.remove(pos).setRemoved();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                created.setLevel(this);
                blockEntities.put(pos, created);
            }
        } else if (kept != null) {
            kept.setBlockState(state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3); }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    /**
     * Only block collision shapes are checked, without the entity's collision context; Minecraft
     * also counts the world border and solid entities such as boats and shulkers.
     */
    public boolean noCollision(Entity entity) { return noCollision(entity.getBoundingBox()); }

    public boolean noCollision(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            for (AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs())
                if (part.move(pos).intersects(box)) return false;
        return true;
    }

    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (!getFluidState(pos).isEmpty()) return true;
        return false;
    }

    // --- entities ---

    // Posts EntityJoinLevelEvent first; a cancelled event keeps the entity out.
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    // Drops removed entities from the list, posting EntityLeaveLevelEvent for each (the level does this
    // after its entities tick, and the server again after its players tick).
    public void removeDiscarded() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) continue;
            entities.remove(entity);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    // One tick of an entity: old position kept, tick count advanced, then its own tick.
    protected void tickNonPassenger(Entity entity) {
        // Passengers are not ticked here, unlike Minecraft, which ticks each passenger after its
        // vehicle.
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), box, filter);
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        getEntities(test, box, filter, found, Integer.MAX_VALUE);
        return found;
    }

    // Adds the matches to out, stopping once it holds max entries.
    public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> out, int max) {
        for (Entity entity : List.copyOf(entities)) {
            T cast = test.tryCast(entity);
            if (cast != null && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(cast)) {
                out.add(cast);
                if (out.size() >= max) return;
            }
        }
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> !e.isSpectator()); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntities(EntityTypeTest.forClass(Entity.class), box, e -> e != except && filter.test(e));
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) if (entity.getId() == id && !entity.isRemoved()) return entity;
        return null;
    }

    public List<? extends Player> players() { return entities.stream().filter(e -> e instanceof Player && !e.isRemoved()).map(Player.class::cast).toList(); }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    // The nearest player within distance (any distance if negative); spectators never, creative
    // players not when ignoreCreative is set.
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean ignoreCreative) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            if (player.isSpectator() || ignoreCreative && player.isCreative()) continue;
            double d = player.distanceToSqr(x, y, z);
            if (d < best) { best = d; nearest = player; }
        }
        return nearest;
    }

    // Plain explosion: entities within twice the radius are hurt and pushed by their nearness; with
    // block interaction, blocks within the radius whose resistance the blast beats are broken.
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Much simpler than Minecraft's explosion: there are no exposure rays, NeoForge explosion
        // events, fire or mob-griefing check, and any interaction but NONE breaks blocks. Damage
        // is 1 + impact × 7 × radius: with radius 4, an entity 2 blocks off has impact 1 − 2/8 =
        // 0.75 and takes 22, and it is pushed by 0.75 away from the centre.
        if (isClientSide) return;
        Vec3 center = new Vec3(x, y, z);
        double reach = radius * 2;
        for (Entity entity : getEntities(source, new AABB(center, center).inflate(reach), Entity::isAlive)) {
            double impact = 1 - Math.sqrt(entity.distanceToSqr(center)) / reach;
            if (impact <= 0) continue;
            entity.hurt(damageSources().explosion(source, source instanceof Projectile projectile ? projectile.getOwner() : source), (float) (1 + impact * 7 * radius));
            entity.setDeltaMovement(entity.getDeltaMovement().add(entity.position().subtract(center).normalize().scale(impact)));
        }
        if (interaction == ExplosionInteraction.NONE) return;
        BlockPos origin = BlockPos.containing(center);
        int r = Mth.ceil(radius);
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -r, -r), origin.offset(r, r, r))) {
            BlockState state = getBlockState(pos);
            double left = radius - Math.sqrt(pos.distToCenterSqr(center));
            if (state.isAir() || left <= 0 || left * 5 <= state.getBlock().getExplosionResistance()) continue;
            destroyBlock(pos.immutable(), true, source);
        }
    }

    // --- sounds, particles, effects: not simulated ---

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {}
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}
    public void levelEvent(int type, BlockPos pos, int data) {}
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB }
}
