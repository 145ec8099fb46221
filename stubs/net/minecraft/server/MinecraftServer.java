// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// The game server: its levels (overworld, nether, end), the players in them, a tick count and a
// queue of tasks that run after the tick they were queued in.
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;
    private Difficulty difficulty = Difficulty.NORMAL;

    public MinecraftServer(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty, boolean forced) { this.difficulty = difficulty; }

    public void tell(TickTask task) { tasks.add(task); }

    // One server tick: levels tick, then players, between ServerTickEvent.Pre and Post; then the
    // queued tasks run.
    public void tickServer(BooleanSupplier haveTime) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(haveTime, this));
        for (ServerLevel level : levels.values()) level.tick(haveTime);
        for (ServerPlayer player : playerList.getPlayers()) {
            player.setOldPosAndRot();
            player.tickCount++;
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        levels.values().forEach(Level::removeDiscarded);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(haveTime, this));
        List<TickTask> due = List.copyOf(tasks);
        tasks.clear();
        due.forEach(TickTask::run);
    }
}
