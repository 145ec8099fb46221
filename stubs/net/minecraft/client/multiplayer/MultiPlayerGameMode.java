// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

// The client's side of digging: which block is being dug and how far. The block itself is
// broken by the server.
public class MultiPlayerGameMode {
    public BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    public float destroyProgress;
    private boolean isDestroying;

    public boolean isDestroying() { return isDestroying; }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        isDestroying = true;
        destroyBlockPos = pos;
        destroyProgress = 0;
        return true;
    }

    // One tick of digging: progress grows by the block's per-tick dig progress, and stops once it is dug.
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        Minecraft mc = Minecraft.getInstance();
        destroyProgress += mc.level.getBlockState(pos).getDestroyProgress(mc.player, mc.level, pos);
        if (destroyProgress >= 1) stopDestroyBlock();
        return true;
    }

    public void stopDestroyBlock() {
        isDestroying = false;
        destroyProgress = 0;
    }
}
