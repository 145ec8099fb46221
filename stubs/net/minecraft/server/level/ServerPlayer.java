// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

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

    // Its client moves this player: the server follows each reported move with collisions, takes the
    // client's word on standing, and counts the fall (and the landing) as the client does.
    @Override
    public void travel(Vec3 input) { }

    public void moveFromClient(Vec3 moved, Vec3 motion, boolean onGround) {
        float fallen = this.fallDistance;
        double y = getY();
        this.fallDistance = 0.0F;
        move(MoverType.SELF, moved);
        this.fallDistance = fallen;
        this.onGround = onGround;
        checkFallDamage(getY() - y, onGround, level().getBlockState(getOnPos()), getOnPos());
        setDeltaMovement(motion);
    }

    // Sent to the player's client; on the local client an action-bar message shows above the hotbar (chat is not kept).
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft client = Minecraft.getInstance();
        if (actionBar && client.player != null && client.player.getUUID().equals(getUUID())) client.gui.setOverlayMessage(message, false);
    }

    public boolean drop(boolean fullStack) {
        ItemStack stack = getInventory().removeFromSelected(fullStack);
        return drop(stack, false, true) != null;
    }
}
