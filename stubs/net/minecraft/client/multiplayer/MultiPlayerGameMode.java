// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.LeftClickBlock;

// The client's side of digging: which block is being dug and how far. Each step goes to the player's
// server side as its action (start, stop once dug, abort); the client removes a dug block at once.
public class MultiPlayerGameMode {
    public BlockPos destroyBlockPos = new BlockPos(-1, -1, -1);
    public float destroyProgress;
    private boolean isDestroying;

    public boolean isDestroying() { return isDestroying; }

    // A cancelled LeftClickBlock (START) on the client stops the dig before the server hears of it.
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        Minecraft mc = Minecraft.getInstance();
        if (isDestroying) stopDestroyBlock();
        if (NeoForge.EVENT_BUS.post(new LeftClickBlock(mc.player, pos, face, LeftClickBlock.Action.START)).isCanceled()) return false;
        send(pos, LeftClickBlock.Action.START, face);
        if (mc.player.isCreative() || mc.level.getBlockState(pos).getDestroyProgress(mc.player, mc.level, pos) >= 1) {
            mc.level.removeBlock(pos, false);
            return true;
        }
        isDestroying = true;
        destroyBlockPos = pos.immutable();
        destroyProgress = 0;
        return true;
    }

    // One tick of digging: progress grows by the block's per-tick dig progress; once dug the server is told to stop.
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
        Minecraft mc = Minecraft.getInstance();
        destroyProgress += mc.level.getBlockState(pos).getDestroyProgress(mc.player, mc.level, pos);
        if (destroyProgress >= 1) {
            isDestroying = false;
            destroyProgress = 0;
            send(pos, LeftClickBlock.Action.STOP, face);
            mc.level.removeBlock(pos, false);
        }
        return true;
    }

    public void stopDestroyBlock() {
        if (isDestroying) send(destroyBlockPos, LeftClickBlock.Action.ABORT, Direction.DOWN);
        isDestroying = false;
        destroyProgress = 0;
    }

    private static void send(BlockPos pos, LeftClickBlock.Action action, Direction face) {
        Minecraft mc = Minecraft.getInstance();
        mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID()).gameMode.handleBlockBreakAction(pos, action, face);
    }
}
