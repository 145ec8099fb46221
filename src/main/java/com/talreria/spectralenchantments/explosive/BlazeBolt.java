package com.talreria.spectralenchantments.explosive;

import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.projectile.ItemArrow;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.EventHooks;

/**
 * The bolt fired for blaze spray ammunition. It is set alight as soon as it exists, sheds
 * flame as it flies, and scatters a spray of fire wherever it ends up: blocks it covers
 * catch fire, and living entities inside it are set burning.
 */
public class BlazeBolt extends ItemArrow {
	public BlazeBolt(EntityType<? extends BlazeBolt> type, Level level) {
		super(type, level);
	}

	private BlazeBolt(Level level, LivingEntity owner, ItemStack ammo, ItemStack crossbow) {
		super(ModEntities.BLAZE_BOLT.get(), owner, level, ammo, crossbow);
		this.setItem(ammo);
	}

	/**
	 * Built from a fired arrow that is then cancelled. It copies the arrow's position, motion,
	 * rotation and crit flag.
	 */
	static BlazeBolt from(ServerLevel level, AbstractArrow arrow, LivingEntity owner, ItemStack crossbow) {
		BlazeBolt bolt = new BlazeBolt(level, owner, arrow.getPickupItemStackOrigin(), crossbow);
		bolt.setPos(arrow.getX(), arrow.getY(), arrow.getZ());
		bolt.setDeltaMovement(arrow.getDeltaMovement());
		bolt.setYRot(arrow.getYRot());
		bolt.setXRot(arrow.getXRot());
		// Previous rotation is set equal to the current one, so the first rendered frame does not
		// swing in from zero.
		bolt.yRotO = bolt.getYRot();
		bolt.xRotO = bolt.getXRot();
		bolt.setCritArrow(arrow.isCritArrow());
		bolt.setSoundEvent(SoundEvents.CROSSBOW_HIT);
		bolt.pickup = Pickup.DISALLOWED;
		// Sets the bolt itself alight for 100 seconds
		bolt.igniteForSeconds(100.0F);
		return bolt;
	}

	@Override
	public void tick() {
		super.tick();
		// The flame trail shows only on the client and only while the bolt is still flying.
		if (this.level().isClientSide && !this.inGround) {
			this.level().addParticle(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
		}
	}

	@Override
	protected void onHitEntity(EntityHitResult result) {
		super.onHitEntity(result);
		// The spray centres on the bolt's own position at the moment of the hit.
		if (!this.level().isClientSide) {
			this.spray(this.position());
			this.discard();
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult result) {
		// The client only halts the bolt; spraying and removal happen on the server.
		if (this.level().isClientSide) {
			this.setDeltaMovement(Vec3.ZERO);
			return;
		}

		// Moves the centre a quarter block out of the struck face, into the open block beside it.
		// A hit on a top face at y = 65.0 sprays from y = 65.25.
		Vec3 face = Vec3.atLowerCornerOf(result.getDirection().getNormal());
		this.spray(result.getLocation().add(face.scale(0.25)));
		this.discard();
	}

	/**
	 * Scatters the spray across {@code center}'s surroundings: fire in the blocks it touches,
	 * and flame on whatever stands within it.
	 */
	private void spray(Vec3 center) {
		ServerLevel level = (ServerLevel) this.level();
		int radius = SpectralConfig.EXPLOSIVE_BOLTS.fireRadius();

		level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z,
				24 * radius, radius * 0.4, radius * 0.3, radius * 0.4, 0.05);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.BLAZE_SHOOT,
				SoundSource.PLAYERS, 1.0F, 0.9F + this.random.nextFloat() * 0.2F);

		// Distances are compared squared: radius 3 gives a reach of 9.
		double reachSqr = (double) radius * radius;
		int burnSeconds = SpectralConfig.EXPLOSIVE_BOLTS.burnSeconds();

		// Entities within reach, unless a wall stands between them and the centre
		AABB area = new AABB(center, center).inflate(radius);
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
			// The nearest point of the bounding box counts, so a large entity whose edge is within
			// reach is caught.
			if (entity.getBoundingBox().distanceToSqr(center) > reachSqr) continue;
			// The sight line, though, runs to the box centre.
			if (!this.reaches(center, entity.getBoundingBox().getCenter())) continue;
			entity.igniteForSeconds(burnSeconds);
		}

		// Block fire needs the owning player's build rights, or mob griefing when no player owns the bolt
		Player player = this.getOwner() instanceof Player owner ? owner : null;
		// Entities above are ignited before this check, so they burn even when block fire is
		// refused.
		if (player != null ? !player.mayBuild() : !EventHooks.canEntityGrief(level, this)) return;

		BlockPos origin = BlockPos.containing(center);
		BlockPos.betweenClosed(origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius))
				.forEach(pos -> {
					// Keeps a ball inside the cube. With radius 2, a block at offset (2, 2, 0) is
					// about 8 away squared, more than 4, and is skipped.
					if (pos.distToCenterSqr(center) > reachSqr) return;
					if (!BaseFireBlock.canBePlacedAt(level, pos, Direction.UP)) return;

					// Only where the owning player may interact
					if (player != null && !player.mayInteract(level, pos)) return;

					// betweenClosed reuses one mutable position, so it is copied before it is
					// kept.
					BlockPos at = pos.immutable();
					if (!this.reaches(center, Vec3.atCenterOf(at))) return;
					level.setBlockAndUpdate(at, BaseFireBlock.getState(level, at));
				});
	}

	/**
	 * Whether a straight line from {@code from} to {@code to} passes no block collider.
	 */
	private boolean reaches(Vec3 from, Vec3 to) {
		return this.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, CollisionContext.empty())).getType() == HitResult.Type.MISS;
	}

	@Override
	protected ItemStack getDefaultPickupItem() {
		return new ItemStack(Items.BLAZE_ROD);
	}

	@Override
	protected boolean tryPickup(Player player) {
		// Never picked up, matching the DISALLOWED pickup set when fired.
		return false;
	}
}
