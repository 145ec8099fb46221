// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

/**
 * Living entities here move, take damage, die and drop items by simplified rules and post only
 * some of NeoForge's events; water and lava movement, absorption and shields are absent.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> brain = new Brain<>();
    private float health;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public int hurtTime, deathTime, invulnerableTime;
    protected float lastHurt;
    protected boolean dead;
    public boolean jumping;
    public float xxa, yya, zza;
    private float speed;
    private int noJumpDelay;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable
    private LivingEntity lastHurtMob;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    @Nullable
    private InteractionHand usedItemHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yBodyRot = this.yHeadRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) { }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return this.attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return this.attributes.getValue(attribute); }
    public float getHealth() { return this.health; }
    public void setHealth(float health) { this.health = Mth.clamp(health, 0.0F, getMaxHealth()); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    public float getSpeed() { return this.speed; }

    public void setSpeed(float speed) {
        this.speed = speed;
        this.zza = speed;
    }

    public void setYya(float yya) { this.yya = yya; }
    public void setZza(float zza) { this.zza = zza; }
    /**
     * No NeoForge heal event is posted here, unlike the real heal, which lets listeners change or
     * cancel the amount.
     */
    public void heal(float amount) { if (getHealth() > 0.0F) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return this.health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && this.health > 0.0F; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }
    public Brain<?> getBrain() { return this.brain; }

    @Override
    public float getYHeadRot() { return this.yHeadRot; }
    @Override
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override
    public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    @Override
    public ItemStack getWeaponItem() { return getMainHandItem(); }
    public ItemStack getProjectile(ItemStack weapon) { return ItemStack.EMPTY; }

    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        EquipmentSlot slot = stack.getEquipmentSlot();
        return slot != null ? slot : EquipmentSlot.MAINHAND;
    }

    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = this.lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack current = getItemBySlot(slot);
            if (!ItemStack.matches(previous, current)) {
                NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, previous, current));
                previous.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = getAttribute(attribute);
                    if (instance != null) instance.removeModifier(modifier.id());
                });
                current.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = getAttribute(attribute);
                    if (instance != null) instance.addTransientModifier(modifier);
                });
                this.lastEquipment.put(slot, current.copy());
            }
        }
    }

    @Override
    public void tick() {
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRotO = this.yHeadRot;
        super.tick();
        if (!level().isClientSide) detectEquipmentUpdates();
        // Only counts down; vanilla also calls the item's per-tick use hook and stops the use when
        // the hand no longer holds the same item.
        if (isUsingItem() && --this.useItemRemaining == 0 && !level().isClientSide) completeUsingItem();
        aiStep();
        if (this.hurtTime > 0) this.hurtTime--;
        if (this.invulnerableTime > 0) this.invulnerableTime--;
        if (this.lastHurtByPlayerTime > 0 && --this.lastHurtByPlayerTime == 0) this.lastHurtByPlayer = null;
        this.activeEffects.values().removeIf(effect -> !effect.tick(this));
        if (isDeadOrDying() && ++this.deathTime >= 20 && !level().isClientSide && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        if (this.noJumpDelay > 0) this.noJumpDelay--;
        if (isDeadOrDying()) {
            this.jumping = false;
            this.xxa = this.zza = 0.0F;
        } else if (!level().isClientSide) {
            serverAiStep();
        }
        if (this.jumping && this.onGround && this.noJumpDelay == 0) {
            jumpFromGround();
            this.noJumpDelay = 10;
        }
        travel(new Vec3(this.xxa, this.yya, this.zza));
        if (!level().isClientSide) pushEntities();
    }

    protected void serverAiStep() { }

    public void travel(Vec3 input) {
        // Ground friction is fixed at 0.6 here; vanilla reads the slipperiness of the block
        // underfoot.
        float friction = this.onGround ? 0.6F * 0.91F : 0.91F;
        float accel = this.onGround ? getSpeed() * (0.21600002F / (friction * friction * friction))
                : isNoGravity() ? getSpeed() * 0.1F : 0.02F;
        moveRelative(accel, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, (motion.y - getGravity()) * 0.98, motion.z * friction);
    }

    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) return;
        Vec3 scaled = (lengthSqr > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        addDeltaMovement(new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    public float getJumpBoostPower() {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        return jump != null ? 0.1F * (jump.getAmplifier() + 1.0F) : 0.0F;
    }

    public void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        // Vanilla also scales the jump by the block's jump factor and adds a forward boost while
        // sprinting; neither is done here.
        setDeltaMovement(motion.x, Math.max(getAttributeValue(Attributes.JUMP_STRENGTH) + getJumpBoostPower(), motion.y), motion.z);
        this.hasImpulse = true;
    }

    public boolean onClimbable() { return !isSpectator() && level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE); }
    public boolean isFallFlying() { return false; }
    public boolean isSleeping() { return false; }
    public boolean isSensitiveToWater() { return false; }
    public boolean isAffectedByPotions() { return !isDeadOrDying(); }
    public boolean hasInfiniteMaterials() { return false; }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive() && !isSpectator(); }
    protected void pushEntities() { for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) doPush(other); }
    protected void doPush(Entity other) { other.push((other.getX() - getX()) * 0.05, 0.0, (other.getZ() - getZ()) * 0.05); }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        return to.distanceTo(from) <= 128.0 && level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty())).getType() == HitResult.Type.MISS;
    }

    // The swing is only an animation, which is not drawn.
    public void swing(InteractionHand hand) { }

    /**
     * No NeoForge knockback event is posted here, unlike the real method, where listeners can
     * change or cancel the push.
     */
    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength > 0.0) {
            this.hasImpulse = true;
            Vec3 motion = getDeltaMovement();
            Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
            setDeltaMovement(motion.x / 2.0 - push.x, this.onGround ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
        if (event.isCanceled()) return false;
        double safe = getAttributeValue(Attributes.SAFE_FALL_DISTANCE) + getJumpBoostPower() * 10.0F;
        int damage = Mth.ceil((event.getDistance() - safe) * event.getDamageMultiplier() * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        return damage > 0 && hurt(source, damage);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        // Vanilla skips this cooldown branch for damage tagged as bypassing cooldown, and fires
        // NeoForge's incoming-damage event and shield blocking first; none of that happens here.
        if (this.invulnerableTime > 10) {
            if (amount <= this.lastHurt) return false;
            actuallyHurt(source, amount - this.lastHurt);
            this.lastHurt = amount;
        } else {
            this.lastHurt = amount;
            this.invulnerableTime = 20;
            actuallyHurt(source, amount);
            this.hurtTime = 10;
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && !source.is(DamageTypeTags.NO_ANGER)) setLastHurtByMob(living);
        if (attacker instanceof Player player) {
            this.lastHurtByPlayer = player;
            this.lastHurtByPlayerTime = 100;
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        DamageContainer container = new DamageContainer(source, amount);
        // Absorption hearts and NeoForge's pre-damage event are absent, so health drops by the
        // reduced amount directly.
        float damage = getDamageAfterMagicAbsorb(source, getDamageAfterArmorAbsorb(source, amount));
        container.setNewDamage(damage);
        if (damage > 0.0F) setHealth(getHealth() - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        // The divisor 2 is vanilla's with zero armor toughness; toughness is ignored here and worn
        // armor loses no durability.
        float effective = Mth.clamp(armor - amount / 2.0F, armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            // Only the Resistance effect reduces damage here; vanilla also applies enchantment
            // protection.
            amount *= Math.max(0.0F, 1.0F - (resistance.getAmplifier() + 1) * 0.2F);
        }
        return amount;
    }

    public void die(DamageSource source) {
        if (isRemoved() || this.dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        this.dead = true;
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = this.lastHurtByPlayerTime > 0;
        captureDrops(new ArrayList<>());
        // The doMobLoot game rule is not consulted here; when it is off, vanilla skips the loot
        // table, custom drops and player-earned experience.
        dropFromLootTable(source, recentlyHit);
        dropCustomDeathLoot(level, source, recentlyHit);
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
        if (this.lastHurtByPlayerTime > 0 || isAlwaysExperienceDropper()) {
            LivingExperienceDropEvent event = NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, this.lastHurtByPlayer, getExperienceReward(level, source.getEntity())));
            if (!event.isCanceled()) ExperienceOrb.award(level, position(), event.getDroppedExperience());
        }
    }

    /**
     * Empty here; vanilla rolls the entity's loot table.
     */
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) { }
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) { }
    protected void dropEquipment() { }

    protected boolean isAlwaysExperienceDropper() { return false; }
    public int getExperienceReward(ServerLevel level, @Nullable Entity attacker) { return getBaseExperienceReward(); }
    protected int getBaseExperienceReward() { return 0; }

    @Nullable
    public LivingEntity getLastHurtByMob() { return this.lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return this.lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = this.tickCount;
    }

    public void setLastHurtMob(Entity entity) { this.lastHurtMob = entity instanceof LivingEntity living ? living : null; }

    /**
     * Null here, so no sound plays; vanilla returns the generic hurt and death sounds.
     */
    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    @Nullable
    protected SoundEvent getDeathSound() { return null; }
    public boolean hasEffect(Holder<MobEffect> effect) { return this.activeEffects.containsKey(effect.value()); }
    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return this.activeEffects.get(effect.value()); }
    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    /**
     * Vanilla also checks whether the effect can apply, posts NeoForge's applicable and added
     * effect events, and runs the effect's on-added hook.
     */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!isAffectedByPotions()) return false;
        MobEffectInstance current = this.activeEffects.get(instance.getEffect().value());
        if (current == null) {
            this.activeEffects.put(instance.getEffect().value(), instance);
            return true;
        }
        return current.update(instance);
    }

    public boolean removeEffectsCuredBy(EffectCure cure) {
        return this.activeEffects.values().removeIf(instance -> instance.getCures().contains(cure));
    }

    /**
     * Vanilla posts NeoForge's use-start event, which can change the duration or cancel the use;
     * here the item's own duration is used.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            this.useItem = stack;
            this.useItemRemaining = stack.getUseDuration(this);
            this.usedItemHand = hand;
        }
    }

    public boolean isUsingItem() { return !this.useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return this.usedItemHand != null ? this.usedItemHand : InteractionHand.MAIN_HAND; }

    public void releaseUsingItem() {
        if (isUsingItem()) this.useItem.releaseUsing(level(), this, this.useItemRemaining);
        stopUsingItem();
    }

    public void stopUsingItem() {
        this.useItem = ItemStack.EMPTY;
        this.useItemRemaining = 0;
        this.usedItemHand = null;
    }

    protected void completeUsingItem() {
        InteractionHand hand = getUsedItemHand();
        ItemStack used = this.useItem;
        ItemStack result = used.finishUsingItem(level(), this);
        if (result != used) setItemInHand(hand, result);
        stopUsingItem();
    }

    /**
     * Only shrinks the stack; vanilla also plays the eating sound and applies the food's effects.
     */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        if (!hasInfiniteMaterials()) stack.shrink(1);
        return stack;
    }
}
