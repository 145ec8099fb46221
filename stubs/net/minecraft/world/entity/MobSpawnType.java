// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    SPAWNER,
    BREEDING,
    CONVERSION,
    BUCKET,
    SPAWN_EGG,
    COMMAND,
    DISPENSER
}
