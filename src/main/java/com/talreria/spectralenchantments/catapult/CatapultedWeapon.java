package com.talreria.spectralenchantments.catapult;

import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.projectile.ItemArrow;
import com.talreria.spectralenchantments.spectral.WeaponProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A melee weapon fired from a Catapulting bow. It flies and sticks like an arrow, carrying the
 * weapon itself as its pickup stack: it strikes the first entity it meets with the weapon's own
 * damage and enchantments, then drops off and falls, and whoever picks it up gets the weapon
 * back, in the off hand when that is free.
 */
public class CatapultedWeapon extends ItemArrow {

	/** Launch power, scaling the weapon's damage. */
	private float power = 1;
	/** Whether it already struck an entity; it strikes only once per flight. */
	private boolean struck;

	public CatapultedWeapon(EntityType<? extends CatapultedWeapon> type, Level level) {
		super(type, level);
	}

	/**
	 * The bow is not handed on as the firing weapon: the caller applies the bow's projectile-spawn
	 * effects itself, and a firing weapon would have them applied a second time.
	 */
	public CatapultedWeapon(Level level, LivingEntity owner, ItemStack weapon, ItemStack bow, float power) {
		super(ModEntities.CATAPULTED_WEAPON.get(), owner, level, weapon, null);
		this.power = power;
		setItem(weapon);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag compound) {
		super.addAdditionalSaveData(compound);
		compound.putFloat("Power", power);
		compound.putBoolean("Struck", struck);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag compound) {
		super.readAdditionalSaveData(compound);
		power = compound.contains("Power") ? compound.getFloat("Power") : 1;
		struck = compound.getBoolean("Struck");
		// The shown item is not saved; it is the pickup stack again.
		setItem(getPickupItemStackOrigin());
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		// Only a save without its item gets here, and no weapon is made up for it.
		return ItemStack.EMPTY;
	}

	@Override
	protected boolean canHitEntity(Entity target) {
		return !struck && super.canHitEntity(target);
	}

	/**
	 * Strikes with the weapon, not as an arrow: its attack damage scaled by the launch power, then
	 * its enchantments, the way a spectral weapon's strike applies them. Durability was paid at
	 * launch, so the weapon takes none here.
	 */
	@Override
	protected void onHitEntity(EntityHitResult result) {
		struck = true;
		Entity target = result.getEntity();
		Entity owner = getOwner();
		ItemStack weapon = getPickupItemStackOrigin();
		if (level() instanceof ServerLevel level) {
			DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
			float damage = EnchantmentHelper.modifyDamage(level, weapon, target, source, WeaponProfile.attackDamage(weapon) * power);
			if (target.hurt(source, damage) && target instanceof LivingEntity living) {
				float knockback = EnchantmentHelper.modifyKnockback(level, weapon, living, source, 0.0F);
				Vec3 flight = getDeltaMovement();
				// Half strength like a spectral strike, pushing along the flight.
				if (knockback > 0.0F && flight.horizontalDistanceSqr() > 1.0E-7) {
					living.knockback(knockback * 0.5F, -flight.x, -flight.z);
				}
				EnchantmentHelper.doPostAttackEffectsWithItemSource(level, living, source, weapon);
				if (owner instanceof LivingEntity attacker) {
					attacker.setLastHurtMob(living);
				}
			}
		}
		// It does not vanish with the weapon: it bounces off and falls to the ground.
		setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
	}

	@Override
	protected boolean tryPickup(Player player) {
		// A real weapon goes back to the free off hand it was fired from; a creative copy is never handed out.
		if (pickup == Pickup.ALLOWED && player.getOffhandItem().isEmpty()) {
			player.setItemInHand(InteractionHand.OFF_HAND, getPickupItem());
			return true;
		}
		return super.tryPickup(player);
	}

	@Override
	protected void tickDespawn() {
		// A weapon that can be picked up stays until it is, like a thrown trident.
		if (pickup != Pickup.ALLOWED) {
			super.tickDespawn();
		}
	}
}
