package com.talreria.spectralenchantments.doppelganger;

import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * A damage-less ghost of its owner: stands wherever they stood, plays an emote now and then when
 * Quark is loaded, and vanishes when the owner gets too far away or is gone.
 */
public class DoppelgangerEntity extends PlayerGhostEntity {

    /**
     * Checked once when the class loads.
     */
    private static final boolean QUARK = ModList.get().isLoaded("quark");

    /** Fade duration in ticks: one second. */
    public static final int FADE_TICKS = 20;

    /**
     * Synced so clients see the fade start; each side then counts fadeTicks on its own.
     */
    private static final EntityDataAccessor<Boolean> FADING =
            SynchedEntityData.defineId(DoppelgangerEntity.class, EntityDataSerializers.BOOLEAN);

    private int emoteTimer;
    private int fadeTicks;

    public DoppelgangerEntity(EntityType<? extends DoppelgangerEntity> type, Level level) {
        super(type, level);
    }

    public static DoppelgangerEntity create(Player owner) {
        DoppelgangerEntity ghost = new DoppelgangerEntity(ModEntities.DOPPELGANGER.get(), owner.level());
        // Faces the same way as the player.
        float facing = owner.getYRot();
        ghost.moveTo(owner.getX(), owner.getY(), owner.getZ(), facing, 0.0F);
        ghost.bind(owner, owner.getItemBySlot(EquipmentSlot.CHEST), facing);
        ghost.emoteTimer = ghost.nextEmoteDelay();
        return ghost;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FADING, false);
    }

    public boolean isFading() {
        return entityData.get(FADING);
    }

    /** Orders the ghost to dissolve rather than vanish at once. */
    public void fadeOut() {
        entityData.set(FADING, true);
    }

    /** 1 while fully solid, falling to 0 over {@link #FADE_TICKS}. */
    public float fadeVisibility(float partialTick) {
        // For example, fadeTicks 5 with partialTick 0.5 gives 1 - 5.5 / 20 = 0.725.
        return isFading() ? 1.0F - Mth.clamp((fadeTicks + partialTick) / FADE_TICKS, 0, 1) : 1.0F;
    }

    @Override
    public void tick() {
        super.tick();

        // A ghost never moves from its spot.
        setDeltaMovement(Vec3.ZERO);

        if (isFading()) {
            // Counted before the client return, so the renderer's count advances too.
            fadeTicks++;
        }

        if (level().isClientSide) {
            // The client only counts fade ticks for rendering; removal is decided by the server.
            return;
        }

        // The server removes the ghost after 20 fading ticks. The puff is skipped because the
        // ghost is fading.
        if (fadeTicks >= FADE_TICKS) {
            discard();
            return;
        }

        LivingEntity owner = owner();
        double maxDistance = SpectralConfig.DOPPELGANGER.maxDistance();
        // A ghost that was never bound has no owner and goes on its first server tick.
        if (owner == null || !owner.isAlive() || owner.isRemoved() || owner.level() != level()
                || owner.distanceToSqr(this) > maxDistance * maxDistance) {
            discard();
            return;
        }

        if (QUARK) {
            if (--emoteTimer <= 0) {
                int seed;
                // 0 is the synced default and is never chosen. Repeating the current seed would
                // not change the synced value, so clients would not see a new emote.
                do {
                    seed = random.nextInt();
                } while (seed == 0 || seed == emoteSeed());
                setEmoteSeed(seed);
                emoteTimer = nextEmoteDelay();
            }
        }
    }

    private int nextEmoteDelay() {
        int min = SpectralConfig.DOPPELGANGER.emoteMinTicks();
        // Inclusive range: min 100 and max 200 give 100 to 200. The max must not be below the min,
        // or nextInt throws.
        return min + random.nextInt(SpectralConfig.DOPPELGANGER.emoteMaxTicks() - min + 1);
    }

    /** A fading ghost disappears without the particle puff. */
    @Override
    protected boolean puffsOnRemoval() {
        return !isFading();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage that bypasses invulnerability removes it at once; everything else misses.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !level().isClientSide) {
            // Returns false in every case, so the ghost never takes damage or knockback from a
            // hit.
            discard();
        }
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    @Override
    public boolean canBeHitByProjectile() {
        // Stays hittable while alive so projectiles from anything but players stop on it.
        return isAlive();
    }
}
