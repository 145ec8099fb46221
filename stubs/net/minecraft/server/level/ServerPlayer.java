// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl();
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public boolean isSpectator() { return this.gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return this.gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public void tick() {
        this.gameMode.tick();
        super.tick();
    }

    public boolean drop(boolean fullStack) {
        ItemStack stack = getInventory().removeFromSelected(fullStack);
        return drop(stack, false, true) != null;
    }
}
