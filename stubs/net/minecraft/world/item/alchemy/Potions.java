// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Potions {
    public static final Holder<Potion> WATER = Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace("water"), new Potion());
}
