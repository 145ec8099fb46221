// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return this.endTicks.containsKey(item); }

    public void tick() {
        this.tickCount++;
        this.endTicks.values().removeIf(end -> end <= this.tickCount);
    }

    public void addCooldown(Item item, int ticks) { this.endTicks.put(item, this.tickCount + ticks); }
}
