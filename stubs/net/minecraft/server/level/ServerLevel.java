// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public Difficulty getDifficulty() { return server.getDifficulty(); }

    @Override
    public List<ServerPlayer> players() { return entities.stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(ServerPlayer.class::cast).toList(); }

    // Particles are drawn by clients only; none are sent here.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    // A block's crack stage goes to each player within 32 blocks whose id is not the breaker's; the player's
    // client (here, the local one) shows it through its LevelRenderer.
    @Override
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        Minecraft minecraft = Minecraft.getInstance();
        for (ServerPlayer player : players()) {
            double dx = pos.getX() - player.getX(), dy = pos.getY() - player.getY(), dz = pos.getZ() - player.getZ();
            if (player.getId() == breakerId || dx * dx + dy * dy + dz * dz >= 1024) continue;
            if (minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID()))
                minecraft.levelRenderer.destroyBlockProgress(breakerId, pos, progress);
        }
    }

    // One level tick: game time advances and every entity but the players (the server ticks those) ticks.
    public void tick(BooleanSupplier haveTime) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(haveTime, this));
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && !(entity instanceof Player)) tickNonPassenger(entity);
        }
        removeDiscarded();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(haveTime, this));
    }
}
