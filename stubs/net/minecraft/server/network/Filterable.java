// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) { return new Filterable<>(value, Optional.empty()); }
}
