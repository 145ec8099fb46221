// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final FluidState defaultState = new FluidState(this);
    private final Supplier<BlockState> legacyBlock;

    public Fluid(Supplier<BlockState> legacyBlock) { this.legacyBlock = legacyBlock; }

    public final FluidState defaultFluidState() { return defaultState; }
    protected BlockState createLegacyBlock() { return legacyBlock.get(); }
}
