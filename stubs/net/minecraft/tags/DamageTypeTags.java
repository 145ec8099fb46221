// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance");
    public static final TagKey<DamageType> NO_ANGER = create("no_anger");
    public static final TagKey<DamageType> NO_KNOCKBACK = create("no_knockback");

    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
