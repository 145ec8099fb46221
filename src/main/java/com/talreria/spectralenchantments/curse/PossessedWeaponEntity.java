/*
 * A flying hostile mob that holds a stolen item stack and fights with it, the stack's real copy
 * staying server-side in stack while a count-1 copy is synced for rendering. StrikeGoal steers it
 * to a point beside its target and calls startSwing, which sets cooldown, combo and impactTick;
 * customServerAiStep counts the cooldown down and lands the hit through WeaponStrike once
 * impactTick is reached. Each swing is packed into the synced ATTACK int, which clientTick unpacks
 * into the animation fields that attackProgress and the SwingingWeapon getters expose. possess or
 * a save load must supply the stack first; an empty stack makes the entity discard itself on its
 * next server AI step.
 */
package com.talreria.spectralenchantments.curse;

import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.spectral.AttackStyle;
import com.talreria.spectralenchantments.spectral.SwingingWeapon;
import com.talreria.spectralenchantments.spectral.WeaponProfile;
import com.talreria.spectralenchantments.spectral.WeaponStrike;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Possession curse: a flying weapon that swings at its victim with the item it stole. It reuses
 * {@link WeaponStrike}, so its hits resolve like a weapon swing.
 *
 * <p>Damage comes from {@link WeaponProfile}, scaled by the {@code possessionDamageMultiplier} config
 * option; armor comes from {@code possessionArmor}.
 */
public class PossessedWeaponEntity extends Monster implements SwingingWeapon {
    /**
     * Holds a copy of the stack with its count forced to 1, set in possess and after loading, so
     * clients can draw the weapon without receiving the real stack.
     */
    private static final EntityDataAccessor<ItemStack> ITEM =
            SynchedEntityData.defineId(PossessedWeaponEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Bits 8 and up hold a sequence that grows by one per swing, so the client can spot a new
     * swing even when style, mirror and upswing repeat the last one.
     */
    private static final EntityDataAccessor<Integer> ATTACK =
            SynchedEntityData.defineId(PossessedWeaponEntity.class, EntityDataSerializers.INT);
    /** Duration of the current telegraph, in ticks, so the client animates the right speed. */
    private static final EntityDataAccessor<Integer> ATTACK_DURATION =
            SynchedEntityData.defineId(PossessedWeaponEntity.class, EntityDataSerializers.INT);

    /** Vertical offset subtracted from the strike point. */
    private static final double HALF_HEIGHT = 0.45D;

    /**
     * The real stolen stack, saved as "Weapon"; its damage and the Animated enchantment are
     * applied to a freed copy only when the entity drops it.
     */
    private ItemStack stack = ItemStack.EMPTY;
    /**
     * UUID of the player it was cast on; null lets the victim-filtered target goal accept any
     * player.
     */
    @Nullable
    private UUID victim;
    /**
     * Built on the first profile() call and then reused; it is null again after a load, so it is
     * rebuilt from the loaded stack.
     */
    @Nullable
    private WeaponProfile profile;
    /** Ticks until the next swing begins. */
    private int cooldown;
    /** Combo counter; alternates mirrored swings. */
    private int combo;
    /** When the resolving strike lands, or -1 between swings. */
    private int impactTick = -1;

    // Client-side animation.
    public float engage;
    public float engageO;
    /**
     * -1 means no sequence seen yet; on that first look a sequence of 0 (no swing yet) starts no
     * animation.
     */
    private int attackSeen = -1;
    /**
     * With Integer.MIN_VALUE, attackProgress gives roughly 2.1e9 / 1, which is at least 1, so no
     * swing shows until the first one arrives.
     */
    private int attackStartTick = Integer.MIN_VALUE;
    private AttackStyle attackStyle = AttackStyle.SLASH_H;
    private boolean attackMirrored;
    private float attackUpswing = 0.5F;
    /**
     * Kept at least 1 because attackProgress divides by it.
     */
    private int attackDuration = 1;

    public PossessedWeaponEntity(EntityType<? extends PossessedWeaponEntity> type, Level level) {
        super(type, level);
        // Turns at most 20 degrees per tick and hovers in place when it has no move target;
        // gravity is off so it stays aloft.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
        this.xpReward = 5;
    }

    /**
     * Health and armor here are only defaults; possess replaces both per weapon, and swing damage
     * comes from the weapon profile.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.FLYING_SPEED, 0.5D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.ATTACK_DAMAGE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ITEM, ItemStack.EMPTY);
        builder.define(ATTACK, 0);
        // Starts at 1 to match the client-side floor on attackDuration.
        builder.define(ATTACK_DURATION, 1);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /**
     * Retaliation outranks the victim goal, which does not need sight; the last goal takes any
     * player it can see.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new StrikeGoal(this));
        this.goalSelector.addGoal(8, new WaterAvoidingRandomFlyingGoal(this, 0.6D));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Prefers its own victim.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false,
                target -> this.victim == null || target.getUUID().equals(this.victim)));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Casts the weapon on {@code player}; called by {@link Possession#possess}. */
    void possess(ItemStack weapon, Player player) {
        this.stack = weapon;
        this.victim = player.getUUID();
        // The synced copy is separate from stack, so later changes to stack do not reach the
        // renderer until ITEM is set again.
        this.entityData.set(ITEM, weapon.copyWithCount(1));
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Possession.maxHealth(weapon));
        this.getAttribute(Attributes.ARMOR).setBaseValue(SpectralConfig.POSSESSION_CURSE.armor());
        // Runs after the new max health is set, so the weapon starts at full health rather than
        // the 20 from createAttributes.
        this.setHealth(this.getMaxHealth());
        this.setPersistenceRequired();
    }

    /** The rendered weapon. */
    public ItemStack getItem() {
        return this.entityData.get(ITEM);
    }

    public ItemStack getWeapon() {
        return this.stack;
    }

    @Override
    public Component getName() {
        ItemStack item = this.getItem();
        // A custom name wins; otherwise the item's name, falling back to the entity type's name
        // while no item has synced.
        return this.hasCustomName() || item.isEmpty() ? super.getName() : item.getHoverName();
    }

    // --- combat ---

    /**
     * Where the blade wants to be: just off the near edge of the victim's hitbox, at chest height,
     * with the weapon's own float offset applied.
     */
    Vec3 strikePoint(LivingEntity target) {
        // Horizontal direction from the target toward this entity; when it is almost straight
        // above, +X is used to avoid normalizing a zero vector.
        Vec3 away = new Vec3(this.getX() - target.getX(), 0.0D, this.getZ() - target.getZ());
        away = away.lengthSqr() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : away.normalize();
        // For a 0.6 by 1.8 target, reach is 1.3 and the height offset is 1.8*0.55 + 0.3 - 0.45 =
        // 0.84 above the target's feet.
        double reach = target.getBbWidth() / 2.0D + 1.0D;
        return target.position()
                .add(away.scale(reach))
                .add(0.0D, target.getBbHeight() * 0.55D + 0.3D - HALF_HEIGHT, 0.0D);
    }

    /** Winds up a swing; it resolves a beat later, broadcast so players see it coming. */
    void startSwing() {
        // No new swing while cooling down or while a wound-up strike has not yet landed.
        if (this.cooldown > 0 || this.impactTick >= 0) return;
        WeaponProfile profile = profile();
        WeaponProfile.AttackStep step = profile.step(this.combo);
        // Telegraph length, clamped to 6..14 ticks.
        int duration = Mth.clamp(profile.intervalTicks() - 2, 6, 14);
        // Read before combo is incremented, so even-numbered swings are unmirrored and odd ones
        // mirrored.
        boolean mirrored = (this.combo & 1) == 1;
        this.combo++;
        this.cooldown = profile.intervalTicks();
        // With duration 14 and upswing 0.5 the strike lands 7 ticks later; never sooner than the
        // next tick.
        this.impactTick = this.tickCount + Math.max(1, Math.round(duration * step.upswing()));
        // Upswing 0.5 becomes 8; 1.0 would be 16, so it is clamped to 15 to fit four bits.
        int upswing = Mth.clamp(Math.round(step.upswing() * 16.0F), 0, 15);
        // Packed: 3-bit style | 1-bit mirror | 4-bit upswing (sixteenths) | high bits: per-swing seq.
        int seq = (this.entityData.get(ATTACK) >>> 8) + 1;
        this.entityData.set(ATTACK_DURATION, duration);
        // The style ordinal must fit in 3 bits, because the client reads it with attack & 7 and a
        // larger value would spill into the mirror bit.
        this.entityData.set(ATTACK, seq << 8 | (upswing << 4) | (mirrored ? 8 : 0) | step.style().ordinal());

        // A custom swing sound is looked up by id; if none is set or the lookup finds nothing, the
        // sweep sound plays instead.
        var sound = step.swingSound() != null ? BuiltInRegistries.SOUND_EVENT.get(step.swingSound()) : null;
        this.playSound(sound != null ? sound : SoundEvents.PLAYER_ATTACK_SWEEP, 0.5F, 0.8F + this.random.nextFloat() * 0.1F);
    }

    /** The possessed profile: the stolen item scaled by the configured multiplier. */
    private WeaponProfile profile() {
        if (this.profile == null) {
            // Built at multiplier 1.0 and then scaled here; for a base of 7 and a config
            // multiplier of 0.5 the swing deals 3.5.
            WeaponProfile base = WeaponProfile.of(this.stack, 1.0D);
            this.profile = new WeaponProfile(base.full(), base.baseDamage() * SpectralConfig.POSSESSION_CURSE.damageMultiplier(),
                    base.intervalTicks(), base.steps());
        }
        return this.profile;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Also covers a loaded entity whose save had no "Weapon" tag, which parses to an empty
        // stack.
        if (this.stack.isEmpty()) {
            this.discard();
            return;
        }
        // Counts down once per server AI step; startSwing resets it to the interval, so swings
        // start at most once per interval.
        if (this.cooldown > 0) this.cooldown--;

        if (this.impactTick >= 0 && this.tickCount >= this.impactTick) {
            // Cleared before the range check, so a strike whose target has died or moved away is
            // dropped rather than retried.
            this.impactTick = -1;
            LivingEntity target = this.getTarget();
            // Measured between bounding-box centers: for a 0.6-wide target it lands within 0.3 +
            // 2.5 = 2.8 blocks.
            if (target != null && target.isAlive()
                    && this.getBoundingBox().getCenter().distanceTo(target.getBoundingBox().getCenter()) < target.getBbWidth() / 2.0D + 2.5D) {
                this.setYRot((float) (Mth.atan2(target.getZ() - this.getZ(), target.getX() - this.getX()) * Mth.RAD_TO_DEG) - 90.0F);
                WeaponProfile profile = profile();
                // combo - 1 picks the step that startSwing telegraphed, since combo was already
                // incremented there; a copy of the stack is passed, not the stored one.
                WeaponStrike.hit(this, this.damageSources().mobAttack(this), this.stack.copy(), profile, profile.step(this.combo - 1), target, this, null);
            }
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // With a dropChance of 0.25, about one kill in four drops the weapon, with durability cut
        // by slainDrop.
        if (!this.stack.isEmpty() && this.random.nextDouble() < SpectralConfig.POSSESSION_CURSE.dropChance()) {
            this.spawnAtLocation(Possession.slainDrop(level, this.stack));
        }
    }

    /** Removes the weapon as the curse is broken, returning it with its cursed state cleared. */
    public void dispel() {
        // Runs only on the server and only once; the isRemoved check stops a second call from
        // dropping the weapon again.
        if (!(this.level() instanceof ServerLevel level) || this.isRemoved()) return;

        Vec3 center = this.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.SOUL, center.x, center.y, center.z, 20, 0.3D, 0.3D, 0.3D, 0.05D);
        level.sendParticles(ParticleTypes.ENCHANT, center.x, center.y, center.z, 30, 0.4D, 0.4D, 0.4D, 0.5D);
        this.playSound(SoundEvents.SOUL_ESCAPE.value(), 1.0F, 1.0F);
        this.playSound(SoundEvents.ENCHANTMENT_TABLE_USE, 1.0F, 0.8F);

        if (!this.stack.isEmpty()) {
            this.spawnAtLocation(Possession.dispelledDrop(level, this.stack));
            // Emptied after the drop, so neither death loot nor a later save can hand the same
            // weapon out twice.
            this.stack = ItemStack.EMPTY;
        }
        this.discard();
    }

    // --- movement quirks ---

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Together with removeWhenFarAway, this means it leaves the world only when killed,
        // dispelled or its stack is empty.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSq) {
        return false;
    }

    // --- sounds ---

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.SOUL_ESCAPE.value();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.CHAIN_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ITEM_BREAK;
    }

    // --- persistence ---

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // An empty stack is not written; loading such a save gives an empty stack, so the entity
        // discards itself.
        if (!this.stack.isEmpty()) tag.put("Weapon", this.stack.save(this.registryAccess()));
        if (this.victim != null) tag.putUUID("Victim", this.victim);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.stack = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Weapon"));
        // Resyncs the rendered copy, since synced data is not part of the saved tag.
        this.entityData.set(ITEM, this.stack.copyWithCount(1));
        this.victim = tag.hasUUID("Victim") ? tag.getUUID("Victim") : null;
    }

    // --- client ---

    @Override
    public void tick() {
        super.tick();
        // Animation state is updated only on the client; the server only writes ATTACK.
        if (this.level().isClientSide) this.clientTick();
    }

    private void clientTick() {
        int attack = this.entityData.get(ATTACK);
        if ((attack >>> 8) != this.attackSeen) {
            // Runs when a new sequence arrives, except the first look at a sequence of 0, which
            // means no swing has happened.
            if (this.attackSeen != -1 || (attack >>> 8) != 0) {
                this.attackStartTick = this.tickCount;
                this.attackStyle = AttackStyle.byId(attack & 7);
                this.attackMirrored = (attack & 8) != 0;
                // Four bits of 8 decode to 0.5; the clamp keeps 0 from becoming an instant strike,
                // raising it to 0.1.
                this.attackUpswing = Mth.clamp(((attack >> 4) & 15) / 16.0F, 0.1F, 0.9F);
                this.attackDuration = Math.max(1, this.entityData.get(ATTACK_DURATION));
            }
            this.attackSeen = attack >>> 8;
        }

        // Wind up while aggressive or mid-swing.
        this.engageO = this.engage;
        float goal = this.isAggressive() || this.attackProgress(0.0F) >= 0.0F ? 1.0F : 0.0F;
        // Moves 0.2 per tick toward its goal, so a full wind-up or wind-down takes 5 ticks.
        this.engage = this.engage < goal ? Math.min(goal, this.engage + 0.2F) : Math.max(goal, this.engage - 0.2F);

        // About one tick in four, and not while the death animation is playing.
        if (this.random.nextInt(4) == 0 && this.deathTime == 0) {
            Vec3 at = this.getBoundingBox().getCenter();
            this.level().addParticle(this.random.nextBoolean() ? ParticleTypes.SMOKE : ParticleTypes.SOUL_FIRE_FLAME,
                    at.x + (this.random.nextDouble() - 0.5D) * 0.4D,
                    at.y + (this.random.nextDouble() - 0.5D) * 0.8D,
                    at.z + (this.random.nextDouble() - 0.5D) * 0.4D,
                    0.0D, 0.01D, 0.0D);
        }
    }

    @Override
    public float attackProgress(float partialTick) {
        // A swing started at tick 100 with duration 14 gives 0.5 at tick 107 and reaches 1.0 at
        // tick 114, which returns -1.
        float t = (this.tickCount + partialTick - this.attackStartTick) / this.attackDuration;
        return t >= 0.0F && t < 1.0F ? t : -1.0F;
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

    /** Closes to strike range, swinging whenever it reaches the blade's position. */
    private static final class StrikeGoal extends Goal {
        private final PossessedWeaponEntity weapon;
        private int repath;

        StrikeGoal(PossessedWeaponEntity weapon) {
            this.weapon = weapon;
            // Taking MOVE and LOOK keeps the lower-priority wandering and player-watching goals
            // idle while it hunts.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.weapon.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void start() {
            this.weapon.setAggressive(true);
            // Starting at 0 makes the first tick repath at once, because --repath reaches -1.
            this.repath = 0;
        }

        @Override
        public void stop() {
            this.weapon.setAggressive(false);
            this.weapon.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.weapon.getTarget();
            if (target == null) return;

            Vec3 strike = this.weapon.strikePoint(target);
            this.weapon.getLookControl().setLookAt(target, 30.0F, 30.0F);

            double distance = this.weapon.position().distanceTo(strike);
            // When far or out of sight it repaths only every 5 ticks; once close and in sight it
            // drops the path and steers straight in.
            if (distance > 3.0D || !this.weapon.hasLineOfSight(target)) {
                if (--this.repath <= 0) {
                    this.repath = 5;
                    this.weapon.getNavigation().moveTo(strike.x, strike.y, strike.z, 1.0D);
                }
            } else {
                // Close and in sight: steer straight to the strike point.
                this.weapon.getNavigation().stop();
                this.weapon.getMoveControl().setWantedPosition(strike.x, strike.y, strike.z, 1.0D);
            }

            // Called whenever it is near the strike point; startSwing itself ignores calls during
            // cooldown or a pending strike.
            if (distance < 1.5D) this.weapon.startSwing();
        }
    }
}
