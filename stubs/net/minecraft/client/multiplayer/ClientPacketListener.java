// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ClientPacketListener {
    private final GameProfile localGameProfile;
    // The tab list: whoever adds a player to the world adds their info here.
    public final Map<UUID, PlayerInfo> playerInfoMap = new HashMap<>();

    public ClientPacketListener(GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
        playerInfoMap.put(localGameProfile.getId(), new PlayerInfo(localGameProfile, false));
    }

    public GameProfile getLocalGameProfile() { return localGameProfile; }
    public PlayerInfo getPlayerInfo(UUID id) { return playerInfoMap.get(id); }
}
