// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core.particles;

/**
 * None of these is registered here, while the game registers each one in its particle type
 * registry under its id.
 */
public class ParticleTypes {
    public static final SimpleParticleType ENCHANT = new SimpleParticleType();
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType();
    public static final SimpleParticleType FALLING_WATER = new SimpleParticleType();
    public static final SimpleParticleType FLAME = new SimpleParticleType();
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType();
    public static final SimpleParticleType POOF = new SimpleParticleType();
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType();
    public static final SimpleParticleType SMOKE = new SimpleParticleType();
    public static final SimpleParticleType SOUL = new SimpleParticleType();
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType();
    public static final SimpleParticleType SPLASH = new SimpleParticleType();
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>();
    public static final ParticleType<BlockParticleOption> FALLING_DUST = new ParticleType<>();
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = new ParticleType<>();
}
