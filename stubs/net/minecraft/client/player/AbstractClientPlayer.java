// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

// A player as this client sees it: game mode and skin come from the tab list.
public abstract class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(ClientLevel level, GameProfile profile) { super(level, BlockPos.ZERO, 0, profile); }

    protected PlayerInfo getPlayerInfo() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    @Override
    public boolean isSpectator() { return getPlayerInfo() != null && getPlayerInfo().getGameMode() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return getPlayerInfo() != null && getPlayerInfo().getGameMode() == GameType.CREATIVE; }

    public PlayerSkin getSkin() { return getPlayerInfo() != null ? getPlayerInfo().getSkin() : DefaultPlayerSkin.get(getUUID()); }
}
