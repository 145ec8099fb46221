// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(() -> Blocks.AIR.defaultBlockState()));
    public static final Fluid WATER = register("water", new Fluid(() -> Blocks.WATER.defaultBlockState()));

    private static Fluid register(String name, Fluid fluid) { return Registry.register(BuiltInRegistries.FLUID, name, fluid); }
}
