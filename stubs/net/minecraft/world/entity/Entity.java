// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final Direction[] HORIZONTALS = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private final EntityType<?> type;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    public double xo, yo, zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb;
    private EntityDimensions dimensions;
    protected boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    public boolean hurtMarked, hasImpulse, noPhysics;
    public float fallDistance;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    @Nullable
    private RemovalReason removalReason;
    private int remainingFireTicks;
    private boolean noGravity, invulnerable, invisible, shiftKeyDown, sprinting;
    @Nullable
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private Collection<ItemEntity> capturedDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        // Both halves are raw random longs here, whereas Minecraft sets the version-4 and variant
        // bits so the UUID is a well-formed random one.
        this.uuid = new UUID(this.random.nextLong(), this.random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public int getId() { return this.id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return this.uuid; }
    public EntityType<?> getType() { return this.type; }
    public Level level() { return this.level; }
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return this.level.registryAccess(); }
    public DamageSources damageSources() { return this.level.damageSources(); }
    public RandomSource getRandom() { return this.random; }
    public Set<String> getTags() { return this.tags; }
    public boolean addTag(String tag) { return this.tags.add(tag); }

    public CompoundTag getPersistentData() {
        if (this.persistentData == null) this.persistentData = new CompoundTag();
        return this.persistentData;
    }

    public Component getName() { return this.customName != null ? this.customName : this.type.getDescription(); }
    public boolean hasCustomName() { return this.customName != null; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    /**
     * Any custom name shows here; Minecraft also requires the custom-name-visible flag, which this
     * stub does not have.
     */
    public boolean shouldShowName() { return hasCustomName(); }
    public Vec3 position() { return this.position; }
    public double getX() { return this.position.x; }
    public double getY() { return this.position.y; }
    public double getZ() { return this.position.z; }
    public double getY(double scale) { return this.position.y + getBbHeight() * scale; }
    public BlockPos blockPosition() { return BlockPos.containing(this.position.x, this.position.y, this.position.z); }
    public BlockPos getOnPos() { return BlockPos.containing(this.position.x, this.position.y - 0.2, this.position.z); }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, this.xo, getX()), Mth.lerp(partialTick, this.yo, getY()), Mth.lerp(partialTick, this.zo, getZ()));
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = this.dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z, getYRot(), getXRot()); }

    public void setOldPosAndRot() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.yRotO = this.yRot;
        this.xRotO = this.xRot;
    }

    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() { return this.yRot; }
    public float getXRot() { return this.xRot; }
    /**
     * Non-finite angles are stored as given here, and setXRot's clamp keeps a NaN pitch; Minecraft
     * ignores a non-finite yaw or pitch and keeps the old value.
     */
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    public float getViewYRot(float partialTick) { return Mth.lerp(partialTick, this.yRotO, this.yRot); }
    public float getViewXRot(float partialTick) { return Mth.lerp(partialTick, this.xRotO, this.xRot); }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }
    public Direction getDirection() { return HORIZONTALS[Mth.floor(this.yRot / 90.0 + 0.5) & 3]; }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        return new Vec3(sinYaw * cosPitch, -Mth.sin(pitch), cosYaw * cosPitch);
    }

    public float getEyeHeight() { return this.dimensions.eyeHeight(); }
    public double getEyeY() { return this.position.y + getEyeHeight(); }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public final Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, this.xo, getX()), Mth.lerp(partialTick, this.yo, getY()) + getEyeHeight(), Mth.lerp(partialTick, this.zo, getZ()));
    }

    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(range));
        return this.level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, CollisionContext.empty()));
    }

    public final AABB getBoundingBox() { return this.bb; }
    public AABB getBoundingBoxForCulling() { return getBoundingBox(); }
    public float getBbWidth() { return this.dimensions.width(); }
    public float getBbHeight() { return this.dimensions.height(); }
    public Vec3 getDeltaMovement() { return this.deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public void addDeltaMovement(Vec3 motion) { this.deltaMovement = this.deltaMovement.add(motion); }

    public void push(double x, double y, double z) {
        this.deltaMovement = this.deltaMovement.add(x, y, z);
        this.hasImpulse = true;
    }

    public boolean onGround() { return this.onGround; }
    public boolean isNoGravity() { return this.noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return this.noGravity ? 0.0 : getDefaultGravity(); }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) this.deltaMovement = this.deltaMovement.add(0.0, -gravity, 0.0);
    }

    /**
     * Only block collision shapes stop movement here, clipped in the order Y, X, Z. Minecraft also
     * collides with entities and the world border, steps up low ledges, and clips Z before X when
     * the Z movement is the larger.
     */
    public void move(MoverType type, Vec3 movement) {
        if (this.noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        AABB box = getBoundingBox();
        List<AABB> obstacles = blockBoxes(box.expandTowards(movement));
        double dy = clip(obstacles, box, 1, movement.y);
        box = box.move(0.0, dy, 0.0);
        double dx = clip(obstacles, box, 0, movement.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = clip(obstacles, box, 2, movement.z);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        this.horizontalCollision = dx != movement.x || dz != movement.z;
        this.verticalCollision = dy != movement.y;
        this.onGround = this.verticalCollision && movement.y < 0.0;
        BlockPos on = getOnPos();
        checkFallDamage(dy, this.onGround, this.level.getBlockState(on), on);
        if (this.horizontalCollision || this.verticalCollision) {
            setDeltaMovement(dx != movement.x ? 0.0 : this.deltaMovement.x, dy != movement.y ? 0.0 : this.deltaMovement.y,
                    dz != movement.z ? 0.0 : this.deltaMovement.z);
        }
    }

    private List<AABB> blockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(area.minX) - 1; x <= Mth.floor(area.maxX); x++) {
            for (int y = Mth.floor(area.minY) - 1; y <= Mth.floor(area.maxY); y++) {
                for (int z = Mth.floor(area.minZ) - 1; z <= Mth.floor(area.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = this.level.getBlockState(pos);
                    if (!state.isAir()) {
                        VoxelShape shape = state.getCollisionShape(this.level, pos);
                        for (AABB part : shape.toAabbs()) boxes.add(part.move(pos));
                    }
                }
            }
        }
        return boxes;
    }

    private static double min(AABB b, int axis) { return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ; }
    private static double max(AABB b, int axis) { return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ; }

    private static double clip(List<AABB> obstacles, AABB box, int axis, double d) {
        int p = (axis + 1) % 3, q = (axis + 2) % 3;
        for (AABB o : obstacles) {
            if (d == 0.0) break;
            if (max(box, p) <= min(o, p) || min(box, p) >= max(o, p) || max(box, q) <= min(o, q) || min(box, q) >= max(o, q)) continue;
            if (d > 0.0 && max(box, axis) <= min(o, axis)) {
                d = Math.min(d, min(o, axis) - max(box, axis));
            } else if (d < 0.0 && min(box, axis) >= max(o, axis)) {
                d = Math.max(d, max(o, axis) - min(box, axis));
            }
        }
        return d;
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            // Damage goes straight to causeFallDamage with multiplier 1 here. Minecraft passes the
            // landing through the block's fallOn, so blocks such as hay bales or slime reduce or
            // cancel the damage.
            if (this.fallDistance > 0.0F) causeFallDamage(this.fallDistance, 1.0F, damageSources().fall());
            this.fallDistance = 0.0F;
        } else if (y < 0.0) {
            this.fallDistance -= (float) y;
        }
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }
    /**
     * Only the fluid in the block at the entity's position is checked here; Minecraft works out
     * contact with fluids over the whole bounding box each tick.
     */
    public boolean isInFluidType() { return !this.level.getBlockState(blockPosition()).getFluidState().isEmpty(); }
    public boolean isInWater() { return this.level.getBlockState(blockPosition()).getFluidState().is(FluidTags.WATER); }

    /**
     * Any fluid in the eye's block counts here; Minecraft also requires the eye to be below that
     * fluid's surface height.
     */
    public boolean isEyeInFluid(TagKey<Fluid> fluid) {
        return this.level.getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).getFluidState().is(fluid);
    }

    public void tick() { baseTick(); }

    // Burning hurts once a second (none of the entity types here is fire immune).
    public void baseTick() {
        // Water, rain and lava leave the fire timer alone here, unlike Minecraft, where touching
        // water puts the fire out.
        if (this.remainingFireTicks > 0) {
            if (this.remainingFireTicks % 20 == 0 && !this.level.isClientSide) hurt(damageSources().onFire(), 1.0F);
            this.remainingFireTicks--;
        }
    }

    public void igniteForSeconds(float seconds) { this.remainingFireTicks = Math.max(this.remainingFireTicks, Mth.floor(seconds * 20.0F)); }
    public int getRemainingFireTicks() { return this.remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void clearFire() { this.remainingFireTicks = 0; }
    public void extinguishFire() { clearFire(); }
    public boolean isOnFire() { return this.remainingFireTicks > 0; }
    public boolean displayFireAnimation() { return isOnFire(); }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        this.hurtMarked = true;
        return false;
    }

    public boolean isInvulnerable() { return this.invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerableTo(DamageSource source) {
        // Only removal and the invulnerable flag count here. Minecraft also lets a creative-mode
        // player hurt an invulnerable entity, and it makes fire-immune entities ignore fire
        // damage.
        return isRemoved() || this.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public boolean isAttackable() { return true; }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isSpectator() { return false; }
    public boolean dampensVibrations() { return false; }
    public void playerTouch(Player player) { }
    // A player's right-click on it, at a point relative to its position (interactAt), then as a whole.
    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Nullable
    public ItemStack getWeaponItem() { return null; }
    /**
     * Plays nothing here; Minecraft plays the sound at the entity's position unless the entity is
     * silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) { }
    /**
     * Always false here; Minecraft reads a synced flag set through setSilent.
     */
    public boolean isSilent() { return false; }
    public boolean isInvisible() { return this.invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return this.shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSprinting() { return this.sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    // Riding is not modelled.
    public boolean isPassenger() { return false; }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || this.level.isClientSide) return null;
        ItemEntity item = new ItemEntity(this.level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (this.capturedDrops != null) this.capturedDrops.add(item);
        else this.level.addFreshEntity(item);
        return item;
    }

    @Nullable
    public Collection<ItemEntity> captureDrops() { return this.capturedDrops; }

    // NeoForge: while set, spawnAtLocation collects the drops.
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> drops) {
        Collection<ItemEntity> previous = this.capturedDrops;
        this.capturedDrops = drops;
        return previous;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean isAlive() { return !isRemoved(); }
    public final boolean isRemoved() { return this.removalReason != null; }
    @Nullable
    public RemovalReason getRemovalReason() { return this.removalReason; }
    public final void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Only the reason is recorded here; Minecraft also notifies the level's entity callback, so
     * the entity leaves its chunk and tracking lists.
     */
    public void setRemoved(RemovalReason reason) { if (this.removalReason == null) this.removalReason = reason; }
    public boolean shouldBeSaved() { return (this.removalReason == null || this.removalReason.shouldSave()) && !isPassenger(); }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return this.destroy; }
        public boolean shouldSave() { return this.save; }
    }
}
