// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

// Two default skins, picked steadily from the UUID.
public class DefaultPlayerSkin {
    private static final PlayerSkin[] SKINS = {
        skin("textures/entity/player/wide/steve.png", PlayerSkin.Model.WIDE),
        skin("textures/entity/player/slim/alex.png", PlayerSkin.Model.SLIM)
    };

    private static PlayerSkin skin(String texture, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(texture), null, null, null, model, true);
    }

    public static PlayerSkin get(UUID id) { return SKINS[Math.floorMod(id.hashCode(), SKINS.length)]; }
}
