// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0.0F) > 0.0F; }

    public float getCooldownPercent(Item item, float partialTick) {
        int[] span = this.cooldowns.get(item);
        if (span == null) return 0.0F;
        float total = span[1] - span[0];
        float left = span[1] - (this.tickCount + partialTick);
        return Mth.clamp(left / total, 0.0F, 1.0F);
    }

    public void tick() {
        this.tickCount++;
        this.cooldowns.values().removeIf(span -> span[1] <= this.tickCount);
    }

    public void addCooldown(Item item, int ticks) { this.cooldowns.put(item, new int[] {this.tickCount, this.tickCount + ticks}); }
}
