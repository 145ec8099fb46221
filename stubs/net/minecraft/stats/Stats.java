// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("used");
    public static final StatType<Item> ITEM_PICKED_UP = new StatType<>("picked_up");
}
