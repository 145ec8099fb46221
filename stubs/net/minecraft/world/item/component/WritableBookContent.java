// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.server.network.Filterable;

public record WritableBookContent(List<Filterable<String>> pages) {
    public static final WritableBookContent EMPTY = new WritableBookContent(List.of());
}
