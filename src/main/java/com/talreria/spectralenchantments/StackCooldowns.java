package com.talreria.spectralenchantments;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack-local cooldown: a game time deadline carried as an item component, so the cooldown
 * follows the stack rather than a kind of item. */
public final class StackCooldowns {
	private StackCooldowns() {
	}

	/** Starts (or overwrites) the stack's cooldown. No-op for empty stacks or non-positive durations. */
	public static void start(ItemStack stack, Level level, int ticks) {
		if (ticks <= 0 || stack.isEmpty()) {
			return;
		}

		// The duration is stored with the deadline so remaining() can compute a fraction. Starting
		// 40 ticks at game time 1000 stores until 1040.
		stack.set(ModComponents.COOLDOWN.get(), new Cooldown(level.getGameTime() + ticks, ticks));
	}

	/** Whether the stack is still cooling down. Expired entries are removed as they are found, on
	 * the server side only. */
	public static boolean isActive(ItemStack stack, Level level) {
		Cooldown cooldown = stack.get(ModComponents.COOLDOWN.get());
		if (cooldown == null) {
			return false;
		}

		// The cooldown is over once game time reaches until exactly.
		if (level.getGameTime() < cooldown.until()) {
			return true;
		}

		// Removal happens only on the server side. On the client the stack is left unchanged here.
		if (!level.isClientSide) {
			stack.remove(ModComponents.COOLDOWN.get());
		}

		return false;
	}

	/** The cooldown fraction remaining (1 just started, 0 ready), interpolated between ticks. */
	public static float remaining(ItemStack stack, Level level, float partialTick) {
		Cooldown cooldown = stack.get(ModComponents.COOLDOWN.get());
		if (cooldown == null || cooldown.duration() <= 0) {
			return 0.0F;
		}

		// Example: until 1040, duration 40, game time 1020, partial tick 0.5 gives a left of 19.5,
		// so 0.4875. The clamp turns expired (negative) values into 0.
		float left = (cooldown.until() - level.getGameTime()) - partialTick;
		return Mth.clamp(left / cooldown.duration(), 0.0F, 1.0F);
	}

	/** @param until the game time at which the cooldown elapses
	 * @param duration the total cooldown in ticks, for the 1-to-0 fill fraction */
	public record Cooldown(long until, int duration) {
		/**
		 * VAR_LONG because until is an absolute game time, which can exceed int range.
		 */
		public static final StreamCodec<ByteBuf, Cooldown> STREAM_CODEC =
				StreamCodec.composite(ByteBufCodecs.VAR_LONG, Cooldown::until, ByteBufCodecs.VAR_INT, Cooldown::duration, Cooldown::new);
	}
}
