// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner != null ? owner.getUUID() : null;
    }

    @Nullable
    public Entity getOwner() {
        if (this.cachedOwner != null && !this.cachedOwner.isRemoved()) return this.cachedOwner;
        // The game resolves this UUID to any entity on a server level; this stub finds only
        // players, so a non-player owner that leaves the cache becomes null.
        if (this.ownerUUID != null) this.cachedOwner = level().getPlayerByUUID(this.ownerUUID);
        return this.cachedOwner;
    }

    @Override
    public void tick() {
        if (!this.leftOwner) {
            Entity owner = getOwner();
            this.leftOwner = owner == null || !owner.getBoundingBox().intersects(getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0));
        }
        super.tick();
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 motion = new Vec3(x, y, z).normalize()
                .add((this.random.nextDouble() - this.random.nextDouble()) * spread, (this.random.nextDouble() - this.random.nextDouble()) * spread,
                        (this.random.nextDouble() - this.random.nextDouble()) * spread)
                .scale(velocity);
        setDeltaMovement(motion);
        faceMovement();
        this.yRotO = getYRot();
        this.xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        float x = -Mth.sin(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        float y = -Mth.sin((xRot + zRot) * Mth.DEG_TO_RAD);
        float z = Mth.cos(yRot * Mth.DEG_TO_RAD) * Mth.cos(xRot * Mth.DEG_TO_RAD);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 carried = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(carried.x, shooter.onGround() ? 0.0 : carried.y, carried.z));
    }

    // One step of flight: what lies on the way is hit, then it moves by its motion (returned), or null once the hit removed it.
    @Nullable
    protected Vec3 flyStep() {
        HitResult hit = getHitResultOnMove(position(), position().add(getDeltaMovement()));
        if (hit.getType() != HitResult.Type.MISS && !this.noPhysics) {
            impact(hit);
            this.hasImpulse = true;
        }
        if (isRemoved()) return null;
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        return motion;
    }

    protected void faceMovement() {
        Vec3 motion = getDeltaMovement();
        setYRot((float) (Mth.atan2(motion.x, motion.z) * Mth.RAD_TO_DEG));
        setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * Mth.RAD_TO_DEG));
    }

    protected boolean canHitEntity(Entity target) { return target.canBeHitByProjectile() && (this.leftOwner || target != getOwner()); }

    protected HitResult getHitResultOnMove(Vec3 from, Vec3 to) {
        HitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        EntityHitResult entity = findHitEntity(from, block.getType() != HitResult.Type.MISS ? block.getLocation() : to);
        return entity != null ? entity : block;
    }

    @Nullable
    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB area = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        Entity best = null;
        Vec3 bestAt = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : level().getEntities(this, area, this::canHitEntity)) {
            AABB box = candidate.getBoundingBox().inflate(0.3);
            Optional<Vec3> at = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < bestDistance) {
                best = candidate;
                bestAt = at.get();
                bestDistance = from.distanceToSqr(bestAt);
            }
        }
        return best != null ? new EntityHitResult(best, bestAt) : null;
    }

    protected void impact(HitResult hit) { if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) onHit(hit); }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) { }
    /**
     * In the game, this lets the struck block react to the projectile; this stub does nothing.
     */
    protected void onHitBlock(BlockHitResult result) { }

    /**
     * The game saves the owner UUID and the left-owner flag here; this stub writes nothing, so
     * ownership is lost on save and reload.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
}
