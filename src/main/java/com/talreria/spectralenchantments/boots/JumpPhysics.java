package com.talreria.spectralenchantments.boots;

/**
 * Jump apex heights from Minecraft's jump kinematics, shared by every enchantment that sells height in jump
 * heights: {@code new_velocity = 0.98 * (old_velocity - 0.08)}, apex = sum of upward velocities.
 */
public final class JumpPhysics {

	private static final double GRAVITY = 0.08;
	private static final double DRAG = 0.98;
	/** Upper bound of the launch speed searched by {@link #speedFor}. */
	private static final double MAX_SPEED = 4;

	/** Height of an unmodified vanilla jump (launch speed 0.42), the baseline every jump enchantment builds on. */
	public static final double VANILLA_JUMP_HEIGHT = heightFor(0.42);

	private JumpPhysics() {
	}

	/** The apex height reached from a given jump launch speed. */
	public static double heightFor(double speed) {
		double height = 0;
		// Each tick lowers the speed by at least 0.0784, so the loop ends. A launch of 0.42 sums
		// to about 1.252 blocks.
		while (speed > 0) {
			height += speed;
			speed = (speed - GRAVITY) * DRAG;
		}
		return height;
	}

	/** The jump launch speed that reaches {@code height} (inverse of {@link #heightFor}, by bisection). */
	public static double speedFor(double height) {
		// The negated test also returns 0 for NaN.
		if (!(height > 0)) {
			return 0;
		}
		double lo = 0;
		double hi = MAX_SPEED;
		// Twenty halvings of 0-4 narrow the bracket to about 4e-6. Returning hi reaches at least
		// the requested height, unless that height needs more than MAX_SPEED.
		for (int i = 0; i < 20; i++) {
			double mid = (lo + hi) / 2;
			if (heightFor(mid) < height) {
				lo = mid;
			} else {
				hi = mid;
			}
		}
		return hi;
	}
}
