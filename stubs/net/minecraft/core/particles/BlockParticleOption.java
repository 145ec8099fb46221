// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {
}
