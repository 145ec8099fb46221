// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
