// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() { return this.attribute; }
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }
    /**
     * A repeated id replaces the old modifier here; Minecraft throws IllegalArgumentException
     * instead.
     */
    public void addTransientModifier(AttributeModifier modifier) { this.modifiers.put(modifier.id(), modifier); }
    public boolean removeModifier(ResourceLocation id) { return this.modifiers.remove(id) != null; }

    public double getValue() {
        double value = this.baseValue;
        for (AttributeModifier modifier : this.modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_VALUE) value += modifier.amount();
        }
        double result = value;
        for (AttributeModifier modifier : this.modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * modifier.amount();
        }
        for (AttributeModifier modifier : this.modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + modifier.amount();
        }
        return this.attribute.value().sanitizeValue(result);
    }
}
