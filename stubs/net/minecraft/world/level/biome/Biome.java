// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.biome;

// Biomes only matter here through their registry holder and its tags.
public class Biome {
}
