package com.talreria.spectralenchantments.boots;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.client.SpringyClient;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerFlyableFallEvent;

/**
 * Springy: boots turn hard enough landings into bounces instead of fall damage. Sneaking, gliding or flying
 * players land as normal.
 */
public final class Springy {

	/** Blocks that never bounce; a datapack tag. */
	public static final TagKey<Block> IGNORED = TagKey.create(Registries.BLOCK, SpectralEnchantments.id("springy_ignored"));

	private Springy() {
	}

	public static boolean has(LivingEntity entity) {
		return ModEnchantments.has(entity.level(), ModEnchantments.SPRINGY, entity.getItemBySlot(EquipmentSlot.FEET));
	}

	/** Whether this landing turns into a bounce instead of a normal landing. */
	public static boolean bounces(Player player, float fallDistance, float damageMultiplier) {
		return damageMultiplier > 0 // a fall that deals no damage doesn't bounce
				&& fallDistance > SpectralConfig.SPRINGY.minFallDistance()
				&& !player.isShiftKeyDown() // sneaking lands as normal
				&& !player.isFallFlying() // gliding lands as normal
				&& !player.getAbilities().flying
				&& !player.isSpectator()
				&& has(player)
				&& !player.level().getBlockState(player.getOnPos()).is(IGNORED);
	}

	/**
	 * The outgoing velocity after a landing: enough speed to reach {@code restitution} times the fall height
	 * (capped by config), along the arrival heading turned upward. Straight down, the bounce is purely vertical.
	 */
	public static Vec3 bounce(Vec3 impact, double fallDistance, double restitution) {
		// Example: restitution 0.5 on a 10-block fall aims for a 5-block apex, unless the config
		// cap is lower.
		double speed = Math.min(JumpPhysics.speedFor(restitution * fallDistance), SpectralConfig.SPRINGY.maxBounceSpeed());
		double horizontal = Math.sqrt(impact.x * impact.x + impact.z * impact.z);
		// Only the downward part of the impact counts; rising motion is treated as zero.
		double vertical = Math.max(-impact.y, 0);
		double length = Math.sqrt(horizontal * horizontal + vertical * vertical);
		// With no horizontal motion there is no heading to keep, and the divisions below would
		// blow up.
		if (length < 1e-6 || horizontal < 1e-6) {
			return new Vec3(0, speed, 0);
		}
		// The speed is split along the arrival angle. An impact of (0.3, -0.4, 0) at speed 1 gives
		// horizontal 0.3 and length 0.5, so the result is (0.6, 0.8, 0).
		double forward = speed * horizontal / length;
		return new Vec3(impact.x / horizontal * forward, speed * vertical / length, impact.z / horizontal * forward);
	}

	/** Cancels the fall, and with it the fall damage, when the landing bounces. */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onFall(LivingFallEvent event) {
		// High priority runs this ahead of normal-priority listeners such as HighJump.onFall.
		if (event.getEntity() instanceof Player player && land(player, event.getDistance(), event.getDamageMultiplier())) {
			event.setCanceled(true);
		}
	}

	/** Landings reported through {@link PlayerFlyableFallEvent} bounce too; there is nothing to cancel. */
	@SubscribeEvent
	public static void onFlyableFall(PlayerFlyableFallEvent event) {
		// A multiplier of 1 lets the damage check in bounces pass for these landings.
		land(event.getEntity(), event.getDistance(), 1);
	}

	private static boolean land(Player player, float fallDistance, float damageMultiplier) {
		if (!bounces(player, fallDistance, damageMultiplier)) {
			return false;
		}
		// The client side hands the landing to SpringyClient; only the server plays the sound for
		// nearby players.
		if (player.level().isClientSide) {
			SpringyClient.onLocalLanding(player, fallDistance);
		} else {
			player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
					SoundEvents.SLIME_JUMP_SMALL, SoundSource.PLAYERS, 0.8F, 0.9F + player.getRandom().nextFloat() * 0.2F);
		}
		return true;
	}
}
