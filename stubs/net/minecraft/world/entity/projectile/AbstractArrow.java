// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public boolean inGround;
    public Pickup pickup = Pickup.DISALLOWED;
    public int shakeTime;
    private int life;
    /**
     * Fixed at 2.0 in this stub, whereas the game's AbstractArrow lets the base damage be changed
     * through a setter.
     */
    private final double baseDamage = 2.0;
    private boolean critArrow;
    @Nullable
    private BlockPos stuckPos;
    @Nullable
    private BlockState stuckState;
    private ItemStack pickupItemStack = getDefaultPickupItem();
    @Nullable
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickup,
            @Nullable ItemStack firedFromWeapon) {
        this(type, level);
        this.pickupItemStack = pickup.copy();
        setCustomName(pickup.get(DataComponents.CUSTOM_NAME));
        setPos(x, y, z);
        this.firedFromWeapon = firedFromWeapon != null ? firedFromWeapon.copy() : null;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickup,
            @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickup, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof Player) this.pickup = Pickup.ALLOWED;
    }

    protected abstract ItemStack getDefaultPickupItem();

    public ItemStack getPickupItemStackOrigin() { return this.pickupItemStack; }
    protected ItemStack getPickupItem() { return this.pickupItemStack.copy(); }

    @Nullable
    @Override
    public ItemStack getWeaponItem() { return this.firedFromWeapon; }
    public void setCritArrow(boolean crit) { this.critArrow = crit; }
    public boolean isCritArrow() { return this.critArrow; }
    /**
     * Empty in this stub, so the argument is ignored; the game's class keeps this sound and plays
     * it when the arrow lands in a block.
     */
    public void setSoundEvent(SoundEvent sound) { }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    public boolean isAttackable() { return false; }

    @Override
    public void tick() {
        super.tick();
        if (this.shakeTime > 0) this.shakeTime--;
        if (this.inGround) {
            if (this.stuckPos != null && level().getBlockState(this.stuckPos) != this.stuckState) {
                this.inGround = false;
                this.stuckPos = null;
                this.life = 0;
                setDeltaMovement(Vec3.ZERO);
            } else {
                if (!level().isClientSide) tickDespawn();
                return;
            }
        }
        Vec3 motion = flyStep();
        if (motion == null) return;
        if (!this.inGround) faceMovement();
        setDeltaMovement(motion.scale(isInWater() ? 0.6 : 0.99));
        if (!this.inGround && !this.noPhysics) applyGravity();
    }

    protected void tickDespawn() { if (++this.life >= 1200) discard(); }

    /**
     * Unlike the game's arrow, this handler has no piercing or knockback, and an arrow whose hit
     * succeeds is always discarded.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        double damage = this.baseDamage;
        if (this.firedFromWeapon != null && level() instanceof ServerLevel serverLevel) {
            damage = EnchantmentHelper.modifyDamage(serverLevel, this.firedFromWeapon, target, source, (float) damage);
        }
        int amount = Mth.ceil(Mth.clamp(getDeltaMovement().length() * damage, 0.0, Integer.MAX_VALUE));
        if (this.critArrow) amount = (int) Math.min(this.random.nextInt(amount / 2 + 2) + (long) amount, Integer.MAX_VALUE);
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        int fireTicks = target.getRemainingFireTicks();
        if (isOnFire()) target.igniteForSeconds(5.0F);
        if (target.hurt(source, amount)) {
            discard();
        } else {
            target.setRemainingFireTicks(fireTicks);
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            if (!level().isClientSide && getDeltaMovement().lengthSqr() < 1.0E-7) {
                if (this.pickup == Pickup.ALLOWED) spawnAtLocation(getPickupItem(), 0.1F);
                discard();
            }
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        this.stuckPos = result.getBlockPos();
        this.stuckState = level().getBlockState(this.stuckPos);
        super.onHitBlock(result);
        Vec3 toHit = result.getLocation().subtract(position());
        setDeltaMovement(toHit);
        Vec3 back = toHit.normalize().scale(0.05);
        setPos(getX() - back.x, getY() - back.y, getZ() - back.z);
        this.inGround = true;
        this.shakeTime = 7;
        setCritArrow(false);
    }

    @Override
    public void playerTouch(Player player) {
        // The game also calls player.take for the pickup animation before discarding; this stub
        // only discards.
        if (!level().isClientSide && (this.inGround || this.noPhysics) && this.shakeTime <= 0 && tryPickup(player)) discard();
    }

    protected boolean tryPickup(Player player) {
        return switch (this.pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.hasInfiniteMaterials();
            case DISALLOWED -> false;
        };
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
