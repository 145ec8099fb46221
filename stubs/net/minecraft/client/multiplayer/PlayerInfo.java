// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.level.GameType;

// No skins are downloaded: a player wears the default skin for their UUID.
public class PlayerInfo {
    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;

    public PlayerInfo(GameProfile profile, boolean enforceSecureChat) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }
    public GameType getGameMode() { return gameMode; }
    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
}
