// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

// Every fluid here is a still source.
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid getType() { return fluid; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(fluid).is(tag); }
    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(); }
}
