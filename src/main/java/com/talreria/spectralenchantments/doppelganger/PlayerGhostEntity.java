/*
 * Provides the shared base for ghost entities that mirror a player, on top of a plain living
 * entity. bind stores the owner twice: as a direct reference that only owner() returns, and as a
 * synced UUID that ownerId() reads. The tint item and emote seed also travel as synced data, so
 * clients can draw and animate the ghost. The ghost has no physics or gravity, cannot be pushed,
 * knocked back or equipped, and ignores potions. It is never saved with the world, and it throws a
 * puff of smoke when destroyed unless a subclass turns that off.
 */
package com.talreria.spectralenchantments.doppelganger;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Shared machinery for ghost mirrors of players: owner, tint item and emote seed as synced data,
 * and the inert behaviour every such ghost shares.
 */
public abstract class PlayerGhostEntity extends LivingEntity {

    /**
     * Owner, tint item and emote seed are synced entity data, so the client sees them as well as
     * the server. Each key must also be given a default in defineSynchedData.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.defineId(PlayerGhostEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<ItemStack> TINT_ITEM =
            SynchedEntityData.defineId(PlayerGhostEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Integer> EMOTE_SEED =
            SynchedEntityData.defineId(PlayerGhostEntity.class, EntityDataSerializers.INT);

    /** Owner reference set by {@link #bind}; null where the ghost was not bound. */
    @Nullable
    private LivingEntity owner;

    protected PlayerGhostEntity(EntityType<? extends PlayerGhostEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity the ghost stays where it was placed and does not collide
        // with blocks.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Sets the owner, tint item and facing; called before the ghost enters the level.
     */
    protected void bind(LivingEntity owner, ItemStack tintItem, float yaw) {
        this.owner = owner;
        this.entityData.set(OWNER, Optional.of(owner.getUUID()));
        // Stores a one-item copy, so a later change to the owner's stack does not change the
        // synced tint.
        this.entityData.set(TINT_ITEM, tintItem.copyWithCount(1));
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
        builder.define(TINT_ITEM, ItemStack.EMPTY);
        // Starts at 0; DoppelgangerEntity never picks 0 when it rolls a new seed, so 0 only ever
        // marks the initial value.
        builder.define(EMOTE_SEED, 0);
    }

    @Nullable
    public UUID ownerId() {
        return this.entityData.get(OWNER).orElse(null);
    }

    @Nullable
    public LivingEntity owner() {
        return this.owner;
    }

    public ItemStack tintItem() {
        return this.entityData.get(TINT_ITEM);
    }

    public int emoteSeed() {
        return this.entityData.get(EMOTE_SEED);
    }

    protected void setEmoteSeed(int seed) {
        this.entityData.set(EMOTE_SEED, seed);
    }

    public boolean stares() {
        return false;
    }

    @Override
    public void remove(RemovalReason reason) {
        // The isRemoved check stops a second puff if remove runs twice. shouldDestroy leaves out
        // removals that do not destroy the entity, and only a server level can send the particles.
        if (!this.isRemoved() && reason.shouldDestroy() && puffsOnRemoval() && this.level() instanceof ServerLevel server) {
            // A puff of smoke marks the ghost's removal.
            server.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + this.getBbHeight() / 2.0F,
                    this.getZ(), 24, this.getBbWidth() / 2.0F, this.getBbHeight() / 3.0F, this.getBbWidth() / 2.0F,
                    0.02);
        }
        super.remove(reason);
    }

    /** Whether removal shows a puff of particles. */
    protected boolean puffsOnRemoval() {
        return true;
    }

    // --- Inert as furniture ---

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean isAffectedByPotions() {
        return false;
    }

    @Override
    public boolean isSilent() {
        return true;
    }

    @Override
    public boolean dampensVibrations() {
        return true;
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // A ghost is not written to disk, so it does not come back when chunks reload or the
        // server restarts.
        return false;
    }

    @Override
    public void knockback(double strength, double x, double z) {
    }

    /** A ghost wears no armour. */
    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        // Every slot reads empty, so a check of worn chest armour on a ghost finds nothing. The
        // owner's chestplate lives only in the tint item.
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }
}
