// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;

public class LevelRenderer {
    // Crack overlays by breaker id: the position and its stage 0..9.
    public final Map<Integer, Map.Entry<BlockPos, Integer>> destroyingBlocks = new HashMap<>();

    // A stage outside 0..9 removes the breaker's crack.
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress >= 0 && progress < 10) destroyingBlocks.put(breakerId, Map.entry(pos, progress));
        else destroyingBlocks.remove(breakerId);
    }
}
