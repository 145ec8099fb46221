// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) { this.baseValues = Map.copyOf(baseValues); }

    public static Builder builder() { return new Builder(); }

    @Nullable
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double value = this.baseValues.get(attribute);
        if (value == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(value);
        return instance;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> baseValues = new HashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }

        public Builder add(Holder<Attribute> attribute, double value) {
            this.baseValues.put(attribute, value);
            return this;
        }

        public AttributeSupplier build() { return new AttributeSupplier(this.baseValues); }
    }
}
