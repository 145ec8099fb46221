/*
 * Draws a tinted item-break particle, a slime ball or a snowball when rune is set, in one of two
 * modes picked by the factory methods: gathering particles have a target and move only by easing
 * toward that entity's position plus an offset each tick, while bursting particles have no target
 * and use the inherited motion, gravity and collisions, fading linearly until they expire.
 */
package com.talreria.spectralenchantments.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BreakingItemParticle;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * A tinted mote of slime (or snow, for runes) that either streams in toward a
 * moving target, or is flung out with a velocity and falls, fading as it goes.
 */
final class SlimeGhostParticle extends BreakingItemParticle {
    private static final ItemStack SLIME = new ItemStack(Items.SLIME_BALL);
    private static final ItemStack PALE = new ItemStack(Items.SNOWBALL);

    private final Vec3 offset; // relative to the target's origin
    private final Entity target;
    private final float startAlpha;

    private SlimeGhostParticle(ClientLevel level, double x, double y, double z, int tint, boolean rune,
                               float startAlpha, Entity target, Vec3 offset) {
        super(level, x, y, z, rune ? PALE : SLIME);
        this.target = target;
        this.offset = offset;
        this.startAlpha = startAlpha;
        // The tint is read as 0xRRGGBB with its top byte ignored; for example 0xFF8000 gives red
        // 1, green about 0.5 and blue 0.
        setColor(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f, (tint & 0xFF) / 255f);
        setAlpha(startAlpha);
    }

    /** Streams in toward {@code target + offset}, arriving as its lifetime ends. */
    static SlimeGhostParticle gathering(ClientLevel level, Vec3 from, int tint, boolean rune, float alpha,
                                        Entity target, Vec3 offset, int lifetime) {
        SlimeGhostParticle particle = new SlimeGhostParticle(level, from.x, from.y, from.z, tint, rune,
                alpha, target, offset);
        particle.setParticleSpeed(0, 0, 0);
        // With no gravity and no collisions, the particle moves only through the setPos in tick.
        particle.gravity = 0f;
        particle.hasPhysics = false;
        particle.lifetime = lifetime;
        return particle;
    }

    /** Flung out with the given velocity, and falls. */
    static SlimeGhostParticle bursting(ClientLevel level, Vec3 from, Vec3 velocity,
                                       int tint, boolean rune, float alpha) {
        SlimeGhostParticle particle = new SlimeGhostParticle(level, from.x, from.y, from.z, tint, rune,
                alpha, null, null);
        particle.setParticleSpeed(velocity.x, velocity.y, velocity.z);
        particle.gravity = 0.6f;
        // Lives 10 to 15 ticks.
        particle.lifetime = 10 + particle.random.nextInt(6);
        return particle;
    }

    @Override
    public void tick() {
        // A null target marks a bursting particle, which keeps the inherited motion.
        if (target == null) {
            super.tick();
            // At age 5 of 10, alpha is half of startAlpha.
            alpha = startAlpha * (1f - (float) age / lifetime);
            return;
        }
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        Vec3 destination = target.position().add(offset);
        // Covers 1/remaining of the gap each tick, so with lifetime 4 it moves 1/4, 1/3, 1/2 and
        // then all of it, landing on the target even as it moves.
        double pull = 1.0 / Math.max(1, lifetime - age + 1);
        setPos(x + (destination.x - x) * pull,
                y + (destination.y - y) * pull,
                z + (destination.z - z) * pull);
    }
}
