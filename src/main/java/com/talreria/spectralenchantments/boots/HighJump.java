package com.talreria.spectralenchantments.boots;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.network.HighJumpPayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Charged high jumps: the server records how far above a vanilla jump each launch carries the player, and
 * {@link #onFall} forgives exactly that much of the following landing's fall distance.
 */
public final class HighJump {

	/** Server-side record of one charge-jump launch awaiting its landing. */
	private record Leap(float extraHeight, long gameTime) {
	}

	/** A jump that does not land within this many ticks forfeits its forgiveness. */
	private static final long FORGIVE_TICKS = 200;

	/**
	 * One pending leap per player UUID; a newer launch replaces an older one. Entries leave on the
	 * next fall, on logout or on server stop.
	 */
	private static final Map<UUID, Leap> LEAPS = new HashMap<>();

	private HighJump() {
	}

	/** The effective high-jump level of {@code entity}, 0 if none. */
	public static int level(LivingEntity entity) {
		return ModEnchantments.level(entity.level(), ModEnchantments.HIGH_JUMP,
				entity.getItemBySlot(EquipmentSlot.FEET));
	}

	/**
	 * How far a charge held for {@code charged} ticks has built: rising to 1.0 at ten ticks, then easing back
	 * toward 0.8 when held longer.
	 */
	public static float chargeScale(int charged) {
		// At 9 ticks this gives 0.9 and at 10 ticks 1.0. Past that, 11 ticks gives 0.9 and 19
		// ticks gives 0.82, approaching 0.8. The second branch only runs from 10 up, so the
		// divisor is never zero.
		return charged < 10 ? charged * 0.1F : 0.8F + (2.0F / (charged - 9)) * 0.1F;
	}

	/** Spendable jump power 0.4-1.0 of a {@link #chargeScale charge scale}: uncharged jumps stay weak, full strong. */
	public static float power(float scale) {
		// Scale 0 gives 0.4 and 0.45 gives 0.6. Anything from 0.9 up gives full power.
		return scale >= 0.9F ? 1F : 0.4F + scale * 0.4F / 0.9F;
	}

	/** The jump apex height a {@link #power} 0-1 reaches, between a vanilla jump and the level's configured height. */
	public static double height(int level, float power) {
		// The max keeps a configured height below vanilla from lowering the jump, so the extra
		// lift is never negative.
		double full = Math.max(JumpPhysics.VANILLA_JUMP_HEIGHT, SpectralConfig.HIGH_JUMP.height(level));
		return Mth.lerp(Mth.clamp(power, 0, 1), JumpPhysics.VANILLA_JUMP_HEIGHT, full);
	}

	public static void handle(ServerPlayer player, HighJumpPayload payload) {
		int level = level(player);
		float power = payload.power();
		// Power arrives from the client, so out-of-range values are dropped (the negated test drops
		// NaN too). The jump also has to start on the ground and not while riding.
		if (level <= 0 || !(power >= 0 && power <= 1) || !player.onGround() || player.isPassenger()) {
			return;
		}
		// This is only the lift above a vanilla jump, which is the part onFall later forgives.
		double extra = height(level, power) - JumpPhysics.VANILLA_JUMP_HEIGHT;
		LEAPS.put(player.getUUID(), new Leap((float) extra, player.level().getGameTime()));
		puff(player.serverLevel(), player, power);
	}

	/** A brief cloud of the block underfoot and a jump sound, for everyone nearby. */
	private static void puff(ServerLevel level, Player player, float power) {
		double x = player.getX();
		double y = player.getY() + 0.05;
		double z = player.getZ();
		BlockState ground = level.getBlockState(player.getOnPos());
		if (!ground.isAir() && ground.getRenderShape() != RenderShape.INVISIBLE) {
			BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, ground);
			int count = 8 + Math.round(8 * power);
			for (int i = 0; i < count; i++) {
				// A full circle in radians spreads the particles in an even ring.
				double angle = Mth.TWO_PI * i / count;
				double dx = Math.cos(angle);
				double dz = Math.sin(angle);
				// With a count of 0, the offsets act as a velocity, so each particle flies outward
				// along its ring direction.
				level.sendParticles(particle, x + dx * 0.3, y, z + dz * 0.3, 0, dx, 0.2, dz, 1);
			}
		}
		level.sendParticles(ParticleTypes.POOF, x, y + 0.1, z, 3 + Math.round(5 * power),
				0.35, 0.05, 0.35, 0.03);
		level.playSound(null, x, y, z, SoundEvents.HORSE_JUMP, SoundSource.PLAYERS,
				0.3F + 0.3F * power, 1.3F);
	}

	@SubscribeEvent(receiveCanceled = true)
	public static void onFall(LivingFallEvent event) {
		if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) {
			return;
		}
		// Removing first means any fall consumes the leap, even one that arrives too late to be
		// forgiven.
		Leap leap = LEAPS.remove(player.getUUID());
		// Game-time difference: a landing more than FORGIVE_TICKS after launch gets no
		// forgiveness.
		if (leap == null || player.level().getGameTime() - leap.gameTime() > FORGIVE_TICKS) {
			return;
		}
		// Forgive only the extra lift.
		event.setDistance(Math.max(0, event.getDistance() - leap.extraHeight()));
	}

	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		LEAPS.remove(event.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		LEAPS.clear();
	}
}
