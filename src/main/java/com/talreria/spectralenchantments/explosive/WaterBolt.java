/*
 * Turns a fired arrow into a bolt that bursts into water on impact, dousing fire, lit candles and
 * lit campfires and soaking living entities within the configured douse radius. A server-side
 * factory copies the old arrow's motion into a new bolt, and either hit handler then runs the
 * burst once and discards the bolt. The server does all world and entity changes, and the client
 * only draws a dripping trail while the bolt flies. The bolt can never be picked up.
 */
package com.talreria.spectralenchantments.explosive;

import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.projectile.ItemArrow;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The bolt fired for water burst ammunition. Wherever it hits it bursts, dousing fire,
 * candles and campfires nearby and soaking the entities around it.
 */
public class WaterBolt extends ItemArrow {
	public WaterBolt(EntityType<? extends WaterBolt> type, Level level) {
		super(type, level);
	}

	private WaterBolt(Level level, LivingEntity owner, ItemStack ammo, ItemStack crossbow) {
		super(ModEntities.WATER_BOLT.get(), owner, level, ammo, crossbow);
		// Stores the fired ammunition stack on the bolt as its item.
		this.setItem(ammo);
	}

	/**
	 * Copies the arrow's position, velocity and rotation; setting the previous rotations to the
	 * current ones keeps the first rendered frame from turning in from a stale angle.
	 */
	static WaterBolt from(ServerLevel level, AbstractArrow arrow, LivingEntity owner, ItemStack crossbow) {
		WaterBolt bolt = new WaterBolt(level, owner, arrow.getPickupItemStackOrigin(), crossbow);
		bolt.setPos(arrow.getX(), arrow.getY(), arrow.getZ());
		bolt.setDeltaMovement(arrow.getDeltaMovement());
		bolt.setYRot(arrow.getYRot());
		bolt.setXRot(arrow.getXRot());
		bolt.yRotO = bolt.getYRot();
		bolt.xRotO = bolt.getXRot();
		bolt.pickup = Pickup.DISALLOWED;
		return bolt;
	}

	@Override
	public void tick() {
		super.tick();
		// The trail is client-only and stops once the bolt is stuck in the ground.
		if (this.level().isClientSide && !this.inGround) {
			this.level().addParticle(ParticleTypes.FALLING_WATER, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
		}
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		// No super call here, so hitting an entity is handled only by the burst.
		if (!this.level().isClientSide) {
			// Centres the burst on the struck entity's box rather than on the bolt.
			this.burst(result.getEntity().getBoundingBox().getCenter());
			this.discard();
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult result) {
		if (this.level().isClientSide) {
			this.setDeltaMovement(Vec3.ZERO);
			return;
		}

		// Moves the centre a quarter block out along the hit face's normal, so it sits outside the
		// struck block: a hit on a top face at y 64.0 bursts at y 64.25.
		Vec3 face = Vec3.atLowerCornerOf(result.getDirection().getNormal());
		this.burst(result.getLocation().add(face.scale(0.25)));
		this.discard();
	}

	/**
	 * Splashes water around {@code center}: douses hot blocks within reach and soaks the
	 * living entities there.
	 */
	public void burst(Vec3 center) {
		ServerLevel level = (ServerLevel) this.level();
		int radius = SpectralConfig.EXPLOSIVE_BOLTS.douseRadius();

		// Particle counts grow with the radius: radius 3 gives 240 splashes and 60 drips.
		level.sendParticles(ParticleTypes.SPLASH, center.x, center.y, center.z, 80 * radius, radius * 0.45, radius * 0.3, radius * 0.45, 0.4);
		level.sendParticles(ParticleTypes.FALLING_WATER, center.x, center.y, center.z, 20 * radius, radius * 0.4, radius * 0.3, radius * 0.4, 0.1);
		// Potion splash effect in water's colour
		level.levelEvent(2002, BlockPos.containing(center), 3694022);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_SPLASH,
				SoundSource.PLAYERS, 1.0F, 1.0F);

		// Squared so distances compare without square roots: radius 2 allows 4.0, and the 5 by 5
		// by 5 scan skips blocks whose centre lies farther out.
		double reachSqr = (double) radius * radius;

		// Blocks
		BlockPos origin = BlockPos.containing(center);
		boolean doused = false;
		for (BlockPos pos : BlockPos.betweenClosed(
				origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius))) {
			if (pos.distToCenterSqr(center) > reachSqr) continue;
			// The scan reuses one mutable position, so each is made immutable before douse uses
			// it.
			if (this.douse(level, pos.immutable())) doused = true;
		}
		if (doused) {
			// don't play the fire extinguished sound unless fire extinguished
			level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXTINGUISH_FIRE,
					SoundSource.BLOCKS, 0.7F, 1.6F);
		}

		AABB area = new AABB(center, center).inflate(radius);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
			// The box's nearest point is measured, so large entities are reached by their edge;
			// there is no wall check.
			if (entity.getBoundingBox().distanceToSqr(center) > reachSqr) continue;

			if (entity.isSensitiveToWater()) {
				entity.hurt(this.damageSources().indirectMagic(this, this.getOwner()), 1.0F);
			}

			if (entity.isOnFire()) entity.extinguishFire();

			if (entity instanceof Axolotl axolotl) axolotl.rehydrate();
		}
	}

	/**
	 * Returns true only when the block was hot and has been put out, which drives the extinguish
	 * sound.
	 */
	private boolean douse(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.is(BlockTags.FIRE)) {
			level.removeBlock(pos, false);
		} else if (AbstractCandleBlock.isLit(state)) {
			AbstractCandleBlock.extinguish(null, state, level, pos);
		} else if (CampfireBlock.isLitCampfire(state)) {
			// dowse runs the campfire's extinguish effects; the state is then set unlit
			// separately.
			CampfireBlock.dowse(this.getOwner(), level, pos, state);
			level.setBlockAndUpdate(pos, state.setValue(CampfireBlock.LIT, false));
		} else {
			return false;
		}

		level.sendParticles(ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
				1, 0.0, 0.0, 0.0, 0.0);
		return true;
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		return new ItemStack(Items.POTION);
	}

	@Override
	protected boolean tryPickup(Player player) {
		// Together with the disallowed pickup set in from, no player ever collects the bolt.
		return false;
	}
}
