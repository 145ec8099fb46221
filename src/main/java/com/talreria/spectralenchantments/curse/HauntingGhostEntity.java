/*
 * An entity that acts in one of two ways depending on whether its owner is a player or a mob. A
 * player-owned ghost stares at the player until the player comes near, then fixes on the nearest
 * hostile mob in range and drifts to that mob's far side. A mob-owned ghost trails behind its mob.
 * While haunting a mob it heals the mob and alternates between a random wait and a timed cast that
 * buffs the mob and nearby hostiles. All of this logic runs on the server; clients only draw cast
 * particles from the synced flags.
 */
package com.talreria.spectralenchantments.curse;

import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.doppelganger.PlayerGhostEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class HauntingGhostEntity extends PlayerGhostEntity {
    /**
     * Synced to clients: CASTING turns the client particles on, SPELL_COLOR tints them, and
     * HAUNTING is read through isHaunting.
     */
    private static final EntityDataAccessor<Boolean> CASTING = SynchedEntityData.defineId(HauntingGhostEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> SPELL_COLOR = SynchedEntityData.defineId(HauntingGhostEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> HAUNTING = SynchedEntityData.defineId(HauntingGhostEntity.class, EntityDataSerializers.BOOLEAN);

    /** Channel time in ticks. */
    public static final int CAST_TICKS = 40;
    /** Pool used at random when the ghost casts: support effects it then spreads out. */
    private static final List<Holder<MobEffect>> SPELLS = List.of(
            MobEffects.MOVEMENT_SPEED, MobEffects.DAMAGE_BOOST, MobEffects.DAMAGE_RESISTANCE);
    /**
     * Tested as tickCount % 50, so heals land on ticks that are multiples of 50, not 50 ticks
     * after haunting starts.
     */
    private static final int HEAL_INTERVAL = 50;
    private static final float[] HEAL_PARTICLE_COLOR = {0.8F, 0.36F, 0.67F};
    private static final int SEARCH_INTERVAL = 10;
    private static final int ARMOR_CHECK_INTERVAL = 20;
    private static final double DRIFT_SPEED = 0.3;
    /**
     * Past this distance from its escort spot, a mob-owned ghost teleports there instead of
     * drifting.
     */
    private static final double ESCORT_SNAP_DISTANCE = 12.0;

    /**
     * Only create(Player) sets this, and only stare() counts it down.
     */
    private int stareTicks;
    /**
     * Counts down both the wait before a cast and the cast itself; only haunt() decrements it.
     */
    private int castTimer;
    /** Ticks a monster's ghost stays hidden after a player hit it. */
    private int hiddenTicks;
    /**
     * Only a player-owned ghost sets this.
     */
    @Nullable
    private Mob focus;
    /** Delay passed to the last vanish; -1 when none. */
    private int returnDelay = -1;

    public HauntingGhostEntity(EntityType<? extends HauntingGhostEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The ghost starts at the given position, facing the player, with a stare budget taken from
     * config.
     */
    public static HauntingGhostEntity create(Player owner, ItemStack cursedArmor, Vec3 pos) {
        HauntingGhostEntity ghost = new HauntingGhostEntity(ModEntities.HAUNTING_GHOST.get(), owner.level());
        ghost.moveTo(pos.x, pos.y, pos.z, 0, 0);
        ghost.bind(owner, cursedArmor, 0);
        ghost.lookAt(owner);
        ghost.stareTicks = SpectralConfig.HAUNTING_CURSE.stareTicks();
        ghost.castTimer = ghost.nextCastDelay();
        return ghost;
    }

    /**
     * The ghost starts at the spot behind the mob, turned the same way as the mob; stareTicks
     * stays 0 because a mob-owned ghost never stares.
     */
    public static HauntingGhostEntity create(Mob owner, ItemStack cursedArmor) {
        HauntingGhostEntity ghost = new HauntingGhostEntity(ModEntities.HAUNTING_GHOST.get(), owner.level());
        Vec3 pos = ghost.escortSpot(owner);
        ghost.moveTo(pos.x, pos.y, pos.z, owner.getYRot(), 0);
        ghost.bind(owner, cursedArmor, owner.getYRot());
        ghost.castTimer = ghost.nextCastDelay();
        return ghost;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CASTING, false);
        builder.define(SPELL_COLOR, 0xFFFFFF);
        builder.define(HAUNTING, false);
    }

    /** Delay given when the ghost vanished; -1 when it vanished without one. */
    public int returnDelay() {
        return returnDelay;
    }

    public boolean isCasting() {
        return entityData.get(CASTING);
    }

    /** True once the ghost has fixed on a mob; synced to clients. */
    public boolean isHaunting() {
        return entityData.get(HAUNTING);
    }

    /** Starts casting and applies a random support effect to the mob and every hostile nearby. */
    public void cast(Mob mob) {
        // The spell's colour goes into synced data so that clients can tint the cast particles.
        Holder<MobEffect> spell = SPELLS.get(random.nextInt(SPELLS.size()));
        entityData.set(CASTING, true);
        entityData.set(SPELL_COLOR, spell.value().getColor());
        castTimer = CAST_TICKS;
        double radius = SpectralConfig.HAUNTING_CURSE.buffRadius();
        int ticks = SpectralConfig.HAUNTING_CURSE.buffTicks();
        // Config levels count from 1 and amplifiers from 0, so buffLevel 2 gives amplifier 1.
        int amplifier = SpectralConfig.HAUNTING_CURSE.buffLevel() - 1;
        // The inflated box is a cube prefilter and the predicate keeps a sphere of that radius.
        // The target mob always qualifies, even if it is not an Enemy; every other mob must be an
        // alive Enemy.
        for (Mob monster : level().getEntitiesOfClass(Mob.class,
                mob.getBoundingBox().inflate(radius),
                m -> m == mob || (m instanceof Enemy && m.isAlive() && m.distanceToSqr(mob) <= radius * radius))) {
            monster.addEffect(new MobEffectInstance(spell, ticks, amplifier), this);
        }
    }

    public boolean isHidden() {
        return hiddenTicks > 0;
    }

    @Nullable
    public Mob focus() {
        return focus;
    }

    @Override
    public boolean stares() {
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Velocity is cleared every tick because all movement happens through setPos in driftTo.
        // Body and head yaw copy the yaw so that lookAt turns the whole model.
        setDeltaMovement(Vec3.ZERO);
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        if (level().isClientSide) {
            if (isCasting()) {
                castParticles();
            }
            return;
        }
        LivingEntity owner = owner();
        // The ghost is discarded if its owner is gone, dead, or in another level; for a mob owner,
        // remove() then hands off to Haunting.forget.
        if (owner == null || !owner.isAlive() || owner.isRemoved() || owner.level() != level()) {
            discard();
            return;
        }
        if (owner instanceof Player player) {
            tickPlayerGhost(player);
        } else if (owner instanceof Mob mob) {
            tickMonsterGhost(mob);
        }
    }

    private void tickPlayerGhost(Player owner) {
        if (owner.distanceToSqr(this) > Mth.square(SpectralConfig.HAUNTING_CURSE.leashDistance())) {
            discard();
            return;
        }
        // && binds tighter than ||, so the focus is refreshed every 10 ticks, or at once when the
        // current focus has died.
        if (tickCount % SEARCH_INTERVAL == 0 || focus != null && !focus.isAlive()) {
            focus = findFocus(owner);
        }
        if (focus != null) {
            // The offset points horizontally from the owner through the focus and is scaled to
            // half the focus width plus 1.2. For a mob 0.6 wide, the ghost sits 1.5 blocks past
            // the mob's centre and 0.4 up. A near-zero vector becomes ZERO so that normalize is
            // never applied to it.
            Vec3 away = focus.position().subtract(owner.position()).multiply(1, 0, 1);
            away = away.lengthSqr() < 1.0E-4 ? Vec3.ZERO : away.normalize().scale(focus.getBbWidth() / 2 + 1.2);
            driftTo(focus.position().add(away).add(0, 0.4, 0), DRIFT_SPEED);
            haunt(focus);
        } else if (isHaunting()) {
            vanish(-1);
        } else {
            stare(owner);
        }
    }

    private void stare(Player owner) {
        lookAt(owner);
        double distance = owner.distanceToSqr(this);
        // Distances are compared squared, so each config distance is squared with Mth.square.
        if (distance < Mth.square(SpectralConfig.HAUNTING_CURSE.approachDistance())) {
            // approached: the staring ghost turns to the nearest monster
            focus = findFocus(owner);
            if (focus == null) {
                vanish(-1);
            }
        } else if (distance > Mth.square(SpectralConfig.HAUNTING_CURSE.vanishDistance()) || --stareTicks <= 0) {
            // too far away or stared long enough
            vanish(-1);
        }
    }

    @Nullable
    private Mob findFocus(Player owner) {
        double radius = SpectralConfig.HAUNTING_CURSE.monsterRadius();
        List<Mob> monsters = level().getEntitiesOfClass(Mob.class,
                owner.getBoundingBox().inflate(radius),
                m -> m instanceof Enemy && m.isAlive() && m.distanceToSqr(owner) <= radius * radius);
        Mob nearest = null;
        double best = Double.MAX_VALUE;
        for (Mob monster : monsters) {
            double distance = monster.distanceToSqr(owner);
            if (distance < best) {
                best = distance;
                nearest = monster;
            }
        }
        return nearest;
    }

    private void tickMonsterGhost(Mob owner) {
        // a mob no longer wearing cursed armor loses its ghost
        if (tickCount % ARMOR_CHECK_INTERVAL == 0 && Haunting.cursedArmor(owner).isEmpty()) {
            discard();
            return;
        }
        Vec3 spot = escortSpot(owner);
        if (spot.distanceToSqr(position()) > ESCORT_SNAP_DISTANCE * ESCORT_SNAP_DISTANCE) {
            setPos(spot);
        } else {
            // Speed is 0.3 of the remaining distance, but at least DRIFT_SPEED. At 5 blocks the
            // step is 1.5; at 0.5 blocks it is 0.3, which driftTo clamps so the ghost lands
            // exactly on the spot.
            driftTo(spot, Math.max(DRIFT_SPEED, spot.distanceTo(position()) * 0.3));
        }
        // A hidden ghost keeps following its mob but neither heals nor casts. It becomes visible
        // on the tick the counter reaches zero.
        if (hiddenTicks > 0) {
            if (--hiddenTicks == 0) {
                setInvisible(false);
            }
            return;
        }
        haunt(owner);
    }

    private Vec3 escortSpot(Mob owner) {
        // A pitch of 0 and a yaw of body yaw plus 180 give a horizontal unit vector pointing
        // behind the mob. Its length is both half-widths plus a 0.4 gap, so the two bounding boxes
        // do not overlap.
        Vec3 behind = Vec3.directionFromRotation(0, owner.yBodyRot + 180).scale(owner.getBbWidth() / 2 + getBbWidth() / 2 + 0.4);
        return owner.position().add(behind).add(0, 0.3, 0);
    }

    private void haunt(Mob mob) {
        entityData.set(HAUNTING, true);
        lookAt(mob);
        // Healing skips mobs at full health and sends four tinted particles around the mob's
        // middle.
        if (tickCount % HEAL_INTERVAL == 0 && mob.getHealth() < mob.getMaxHealth()) {
            mob.heal(1);
            ((ServerLevel) level()).sendParticles(
                    ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, HEAL_PARTICLE_COLOR[0], HEAL_PARTICLE_COLOR[1], HEAL_PARTICLE_COLOR[2]),
                    mob.getX(), mob.getY(0.5), mob.getZ(),
                    4, mob.getBbWidth() / 2, mob.getBbHeight() / 4, mob.getBbWidth() / 2, 0);
        }
        // This is a two-state timer. When the wait reaches zero, cast() starts and sets 40 ticks;
        // when those run out, CASTING clears and a new wait is drawn. A wait of 100 ticks
        // therefore gives a cast from tick 100 to tick 140.
        if (--castTimer <= 0) {
            if (isCasting()) {
                entityData.set(CASTING, false);
                castTimer = nextCastDelay();
            } else {
                cast(mob);
            }
        }
    }

    private int nextCastDelay() {
        int min = SpectralConfig.HAUNTING_CURSE.castMinTicks();
        // Uniform over min..max inclusive: min 100 and max 200 give nextInt(101), so 100 to 200.
        // castMaxTicks must not be below castMinTicks, or the bound passed to nextInt is not
        // positive.
        return min + random.nextInt(SpectralConfig.HAUNTING_CURSE.castMaxTicks() - min + 1);
    }

    private void castParticles() {
        // spell particles on both sides of the ghost, swaying with the tick count
        float angle = yBodyRot * Mth.DEG_TO_RAD + Mth.cos(tickCount * 0.6662F) * 0.25F;
        double cos = Mth.cos(angle) * 0.6;
        double sin = Mth.sin(angle) * 0.6;
        // opaque adds full alpha to the RGB spell colour.
        ColorParticleOption particle = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, FastColor.ARGB32.opaque(entityData.get(SPELL_COLOR)));
        level().addParticle(particle, getX() + cos, getY() + 1.8, getZ() + sin, 0, 0, 0);
        level().addParticle(particle, getX() - cos, getY() + 1.8, getZ() - sin, 0, 0, 0);
    }

    private void driftTo(Vec3 target, double speed) {
        Vec3 step = target.subtract(position());
        // The step is capped at speed, so the ghost never overshoots its target.
        if (step.lengthSqr() > speed * speed) {
            step = step.normalize().scale(speed);
        }
        setPos(position().add(step));
    }

    private void lookAt(Entity entity) {
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        // Subtracting 90 turns the atan2 angle into entity yaw; pitch is negated because looking
        // up is negative pitch.
        setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90);
        setXRot((float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG));
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        // Only on the server, and only for a mob owner, the mob and this ghost are passed to
        // Haunting.forget.
        if (!level().isClientSide && owner() instanceof Mob mob) {
            Haunting.forget(mob, this);
        }
    }

    /**
     * The delay stays readable through returnDelay() after removal; -1 means no delay.
     */
    public void vanish(int delay) {
        returnDelay = delay;
        discard();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved()) {
            return false;
        }
        // Damage that bypasses invulnerability always removes the ghost, whether or not it is
        // hidden.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            discard();
        } else if (source.getEntity() instanceof Player && !isHidden()) {
            // a player hit banishes the ghost for a random time
            int min = SpectralConfig.HAUNTING_CURSE.banishMinTicks();
            // The banish time is drawn the same way as the cast delay, inclusive of
            // banishMaxTicks.
            int delay = min + random.nextInt(SpectralConfig.HAUNTING_CURSE.banishMaxTicks() - min + 1);
            // A player-owned ghost is removed with the delay recorded. A mob-owned ghost stays,
            // hidden and invisible, behind a puff of particles.
            if (owner() instanceof Player) {
                vanish(delay);
            } else {
                hiddenTicks = delay;
                setInvisible(true);
                ((ServerLevel) level()).sendParticles(ParticleTypes.POOF,
                        getX(), getY() + getBbHeight() / 2, getZ(),
                        24, getBbWidth() / 2, getBbHeight() / 3, getBbWidth() / 2, 0.02);
            }
        }
        // Always returns false: the ghost never takes damage, it is only removed or hidden.
        return false;
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return false;
    }

    /** A hidden ghost cannot be struck or shot while invisible. */
    @Override
    public boolean isPickable() {
        // These three checks use invisibility, which only a hidden mob-owned ghost has, so a
        // player-owned ghost stays hittable.
        return isAlive() && !isInvisible();
    }

    @Override
    public boolean isAttackable() {
        return !isInvisible();
    }

    @Override
    public boolean canBeHitByProjectile() {
        return isAlive() && !isInvisible();
    }
}
