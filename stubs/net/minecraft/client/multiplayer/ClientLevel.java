// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) { super(dimension, registryAccess, true); }

    // The chunks the single-player server sends: a block this client holds none of is the server's.
    @Override
    public BlockState getBlockState(BlockPos pos) {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        return blocks.containsKey(pos) || server == null ? super.getBlockState(pos) : server.getLevel(dimension()).getBlockState(pos);
    }

    // Players tick between NeoForge's player tick events on the client too.
    @Override
    protected void tickNonPassenger(Entity entity) {
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        super.tickNonPassenger(entity);
        if (entity instanceof Player player) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
    }

    // The client keeps the day ticking in step with the server's.
    public void tick(BooleanSupplier hasTimeLeft) { gameTime++; }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) if (!entity.isRemoved()) tickNonPassenger(entity);
        removeDiscarded();
    }

    public Iterable<Entity> entitiesForRendering() { return List.copyOf(entities); }
    public Iterable<BlockEntity> blockEntitiesForRendering() { return List.copyOf(blockEntities.values()); }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof AbstractClientPlayer player && !player.isRemoved()) players.add(player);
        return players;
    }
}
