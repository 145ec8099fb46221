// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return this.memories.containsKey(type); }

    /**
     * Minecraft's getMemory throws for unregistered types, and its setMemory ignores them; here
     * any type works.
     */
    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return Optional.ofNullable((U) this.memories.get(type)); }

    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) this.memories.remove(type);
        else this.memories.put(type, value);
    }
}
