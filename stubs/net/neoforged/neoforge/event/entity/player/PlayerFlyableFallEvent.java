// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

// Posted instead of LivingFallEvent when the landing player may fly.
public class PlayerFlyableFallEvent extends PlayerEvent {
    private final float distance;

    public PlayerFlyableFallEvent(Player player, float distance, float multiplier) {
        super(player);
        this.distance = distance;
    }

    public float getDistance() { return distance; }
}
