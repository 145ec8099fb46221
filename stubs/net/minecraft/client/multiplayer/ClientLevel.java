// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) { super(dimension, registryAccess, true); }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) tickNonPassenger(entity);
        removeDiscarded();
    }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof AbstractClientPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }
}
