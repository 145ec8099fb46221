package com.talreria.spectralenchantments.spectral;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A non-physical, invulnerable, unsaved flying entity that swings a weapon at a target. Handles
 * movement toward strike points, starting attacks with their swing sounds, and syncing the target
 * and attack animation to the client. Subclasses supply their own combat AI.
 */
public abstract class FlyingWeaponEntity extends Entity implements SwingingWeapon {
    /**
     * Sentinel stored in TARGET_ID while there is no target.
     */
    protected static final int NO_TARGET = -1;

    // Smoothed 0-1: rises to 1 while there is a target or a swing is playing, falls to 0 otherwise.
    public float engage, engageO;

    // Swing animation state synced to the client. attackStartTick drives the attack progress;
    // mirrored swings alternate with each combo step.
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.defineId(FlyingWeaponEntity.class, EntityDataSerializers.INT);
    /**
     * Packed swing word; the bit layout is described in beginAttack.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.defineId(FlyingWeaponEntity.class, EntityDataSerializers.INT);
    /**
     * The swing's wind-up in ticks, synced separately because the packed attack word has no room
     * for it.
     */
    private static final EntityDataAccessor<Integer> ATTACK_DURATION =
            SynchedEntityData.defineId(FlyingWeaponEntity.class, EntityDataSerializers.INT);
    /**
     * Starts far in the past, so attackProgress works out a huge p and reports rest (-1) until the
     * first synced swing.
     */
    public int attackStartTick = Integer.MIN_VALUE;
    public AttackStyle attackStyle = AttackStyle.SLASH_H;
    public boolean attackMirrored;
    public float attackUpswing = 0.5F;

    /**
     * How long the swing plays, in ticks, as synced from the server's attack duration.
     */
    public int attackDuration = 1;
    /**
     * -1 until a sequence has been read. The first read always differs from it, because sequences
     * are never negative.
     */
    private int attackSeen = -1;

    @Nullable
    protected LivingEntity target;
    protected int cooldown;
    protected int combo;
    protected int impactTick = -1;

    private int lerpSteps;
    private double lerpX, lerpY, lerpZ;
    private float lerpYRot;

    /**
     * Beyond this distance, moveToward jumps straight to the destination instead of flying.
     */
    private static final double SNAP_DISTANCE = 24.0;

    protected FlyingWeaponEntity(EntityType<? extends FlyingWeaponEntity> type, Level level) {
        super(type, level);
        // Flies through blocks, never falls and takes no damage, which matches hurt always
        // returning false.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(TARGET_ID, NO_TARGET);
        builder.define(ATTACK, 0);
        builder.define(ATTACK_DURATION, 1);
    }

    public boolean hasTarget() {
        return this.entityData.get(TARGET_ID) != NO_TARGET;
    }

    @Nullable
    public LivingEntity getTarget() {
        return this.target;
    }

    protected void setTarget(@Nullable LivingEntity target) {
        this.target = target;
        this.entityData.set(TARGET_ID, target != null ? target.getId() : NO_TARGET);
    }

    /**
     * Where the weapon strikes: just past {@code from}'s side of the target, slightly above its
     * middle.
     */
    protected Vec3 strikePoint(LivingEntity target, Vec3 from) {
        Vec3 out = new Vec3(from.x - target.getX(), 0.0, from.z - target.getZ());
        // Falls back when from is directly above or below the target: use this entity's side, and
        // use +X if that is also straight overhead.
        if (out.lengthSqr() < 1.0E-4) {
            out = new Vec3(this.getX() - target.getX(), 0.0, this.getZ() - target.getZ());
        }
        out = out.lengthSqr() < 1.0E-4 ? new Vec3(1.0, 0.0, 0.0) : out.normalize();
        // A target 0.6 wide and 1.8 tall gives a point 1.3 from its centre and 1.29 above its
        // feet.
        double reach = target.getBbWidth() / 2.0F + 1.0;
        return target.position().add(out.scale(reach)).add(0.0, target.getBbHeight() * 0.55 + 0.3, 0.0);
    }

    protected float yawTo(Entity entity) {
        return yawTo(entity.position());
    }

    protected float yawTo(Vec3 point) {
        // Yaw 0 faces +Z, while atan2 measures from +X, hence the -90. A point straight along +Z
        // gives atan2 = 90, so yaw 0.
        return (float) (Mth.atan2(point.z - this.getZ(), point.x - this.getX()) * Mth.RAD_TO_DEG) - 90.0F;
    }

    /**
     * Flies one tick toward {@code destination}, turning at most 30 degrees toward {@code yaw}.
     * Snaps to the destination when it is farther than {@link #SNAP_DISTANCE} or within one step,
     * so it never jitters past.
     */
    protected void moveToward(Vec3 destination, float yaw, double speed) {
        Vec3 to = destination.subtract(this.position());
        double distance = to.length();
        // Snaps when far away or within one step, so the weapon never overshoots.
        Vec3 next = distance > SNAP_DISTANCE || distance <= speed
            ? destination
            : this.position().add(to.scale(speed / distance));
        this.setPos(next.x, next.y, next.z);
        // Turns at most 30 degrees per tick, taking the shorter way round.
        this.setYRot(Mth.approachDegrees(this.getYRot(), yaw, 30.0F));
    }

    /**
     * Starts the strike for the next combo step of {@code profile}: sets the cooldown and impact
     * tick, syncs the swing to the client and plays the swing sound.
     */
    protected void beginAttack(WeaponProfile profile) {
        WeaponProfile.AttackStep step = profile.step(this.combo);
        // Keep the swing within 6-14 ticks regardless of the attack interval.
        int windup = Mth.clamp(profile.intervalTicks() - 2, 6, 14);
        // Read before the increment: even combo steps swing normally and odd steps swing mirrored.
        boolean mirrored = (this.combo & 1) == 1;
        this.combo++;
        this.cooldown = profile.intervalTicks();
        // Damage lands once the upswing fraction of the swing has played.
        this.impactTick = this.tickCount + Math.max(1, Math.round(windup * step.upswing()));

        // Sync the swing to the client: style ordinal in bits 0-2, mirror in bit 3, the upswing
        // fraction in bits 4-7. The sequence in bits 8+ makes each swing a fresh value so every
        // swing replays, even repeats of the same style.
        int upswing = Mth.clamp(Math.round(step.upswing() * 16.0F), 0, 15);
        // The unsigned shift reads the sequence back even once bit 31 is set. After 2^24 swings
        // the sequence wraps to 0.
        int seq = (this.entityData.get(ATTACK) >>> 8) + 1;
        this.entityData.set(ATTACK_DURATION, windup);
        // Example: sequence 1, upswing 8, mirrored, STAB gives 256 + 128 + 8 + 2 = 394.
        this.entityData.set(ATTACK, (seq << 8) | upswing << 4 | (mirrored ? 8 : 0) | step.style().ordinal());

        SoundEvent swing = step.swingSound() != null
            ? BuiltInRegistries.SOUND_EVENT.get(step.swingSound())
            : null;
        if (swing != null) {
            this.playSound(swing, 0.4F, 1.15F + this.random.nextFloat() * 0.1F);
        } else {
            // No registered swing sound: fall back to the player's sweep sound.
            this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.3F, 1.4F + this.random.nextFloat() * 0.1F);
        }
    }

    /**
     * Client-side tick: advances the interpolation towards the server position, picks up newly
     * synced swings and updates {@link #engage}.
     */
    protected void clientTick() {
        if (this.lerpSteps > 0) {
            // Moves 1/steps of the remaining gap each tick: 1/3, then 1/2, then all of it,
            // arriving after three ticks.
            double f = 1.0 / this.lerpSteps;
            this.setPos(this.getX() + (this.lerpX - this.getX()) * f,
                    this.getY() + (this.lerpY - this.getY()) * f,
                    this.getZ() + (this.lerpZ - this.getZ()) * f);
            // wrapDegrees takes the short way round: going from 350 to 10 turns +20 degrees, not
            // -340.
            this.setYRot(this.getYRot() + Mth.wrapDegrees(this.lerpYRot - this.getYRot()) * (float) f);
            this.lerpSteps--;
        }

        int attacked = this.entityData.get(ATTACK);
        if (attacked >>> 8 != this.attackSeen) {
            // Only the initial, never-swung sequence is skipped; any real swing plays, even the
            // first one seen.
            if (this.attackSeen != -1 || attacked >>> 8 != 0) {
                this.attackStartTick = this.tickCount;
                this.attackStyle = AttackStyle.byId(attacked & 7);
                this.attackMirrored = (attacked & 8) != 0;
                // Decodes sixteenths and keeps them in 0.1-0.9. A field of 0 gives 0.1, and 15
                // (0.9375) gives 0.9.
                this.attackUpswing = Mth.clamp(((attacked >> 4) & 15) / 16.0F, 0.1F, 0.9F);
                // At least 1, so attackProgress never divides by zero.
                this.attackDuration = Math.max(1, this.entityData.get(ATTACK_DURATION));
            }
            this.attackSeen = attacked >>> 8;
        }
        this.engageO = this.engage;
        // Moves 0.2 per tick, so going from 0 to 1 takes five ticks.
        this.engage = approach(this.engage, (this.hasTarget() || this.isAttacking(0.0F)) ? 1.0F : 0.0F, 0.2F);
    }

    /**
     * The current swing's 0-1 progress from wind-up to follow-through, or -1 while at rest.
     */
    @Override
    public float attackProgress(float partial) {
        // Example: a swing started at tick 100 with duration 10 gives 0.45 at tick 104 with
        // partial 0.5.
        float p = (this.tickCount + partial - this.attackStartTick) / this.attackDuration;
        return p >= 0.0F && p < 1.0F ? p : -1.0F;
    }

    @Override
    public AttackStyle attackStyle() {
        return this.attackStyle;
    }

    @Override
    public boolean attackMirrored() {
        return this.attackMirrored;
    }

    @Override
    public float attackUpswing() {
        return this.attackUpswing;
    }

    public boolean isAttacking(float partial) {
        return attackProgress(partial) >= 0.0F;
    }

    protected static float approach(float value, float target, float step) {
        // Moves by step but never past target.
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yRot;
        // Ignores the requested step count and always eases in over 3 ticks.
        this.lerpSteps = 3;
    }

    /**
     * Nothing is persisted, which matches shouldBeSaved returning false.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean displayFireAnimation() {
        return false;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Culling uses a box 2 blocks larger on every side than the bounding box.
        return this.getBoundingBox().inflate(2.0);
    }
}
