// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

// The value-effect components the stand-in evaluates; an enchantment's "effects" JSON is keyed by these names.
public interface EnchantmentEffectComponents {
    DataComponentType<List<Enchantment.ValueEffect>> DAMAGE = DataComponentType.<List<Enchantment.ValueEffect>>builder().build();
    DataComponentType<List<Enchantment.ValueEffect>> KNOCKBACK = DataComponentType.<List<Enchantment.ValueEffect>>builder().build();
    DataComponentType<List<Enchantment.ValueEffect>> ITEM_DAMAGE = DataComponentType.<List<Enchantment.ValueEffect>>builder().build();
    DataComponentType<List<Enchantment.ValueEffect>> REPAIR_WITH_XP = DataComponentType.<List<Enchantment.ValueEffect>>builder().build();
    DataComponentType<List<Enchantment.ValueEffect>> TRIDENT_RETURN_ACCELERATION = DataComponentType.<List<Enchantment.ValueEffect>>builder().build();
    Map<String, DataComponentType<List<Enchantment.ValueEffect>>> BY_NAME = Map.of("minecraft:damage", DAMAGE, "minecraft:knockback", KNOCKBACK,
            "minecraft:item_damage", ITEM_DAMAGE, "minecraft:repair_with_xp", REPAIR_WITH_XP, "minecraft:trident_return_acceleration", TRIDENT_RETURN_ACCELERATION);
}
