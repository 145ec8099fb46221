// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

// The ammunition a crossbow holds loaded.
public record ChargedProjectiles(List<ItemStack> items) {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    public boolean isEmpty() { return items.isEmpty(); }

    public List<ItemStack> getItems() { return items.stream().map(ItemStack::copy).toList(); }
}
