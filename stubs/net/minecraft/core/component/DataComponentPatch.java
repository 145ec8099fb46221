// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core.component;

import java.util.Map;
import java.util.Optional;

// A stack's changes over its item's default components: a new value, or empty for a removed one.
public record DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
}
