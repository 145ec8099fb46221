// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
