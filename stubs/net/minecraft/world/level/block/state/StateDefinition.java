// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;

    private StateDefinition(O owner, Map<String, Property<?>> properties) { this.owner = owner; this.properties = properties; }

    public O getOwner() { return owner; }
    public Collection<Property<?>> getProperties() { return properties.values(); }
    public Property<?> getProperty(String name) { return properties.get(name); }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> add(Property<?>... props) {
            // A repeated name silently replaces the earlier property here; Minecraft throws on
            // duplicates and also checks names and value counts.
            for (Property<?> p : props) properties.put(p.getName(), p);
            return this;
        }

        public StateDefinition<O, S> create() { return new StateDefinition<>(owner, properties); }
    }
}
