// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

// The values by accessor. Ids only have to differ within one entity, so one counter serves all classes.
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final SyncedDataHolder entity;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(SyncedDataHolder entity, Map<EntityDataAccessor<?>, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /**
     * The class argument is ignored and the counter is shared and never capped, unlike the game,
     * which numbers ids per class hierarchy and throws IllegalArgumentException once an id passes
     * 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (force || !Objects.equals(get(accessor), value)) {
            values.put(accessor, accessor.serializer().copy(value));
            entity.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor)) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor, accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
