// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.network.syncher;

// What the game sends for a synched value; in one process only the copy on store matters.
public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
