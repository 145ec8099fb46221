// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    List<ResourceKey<DamageType>> ALL = new ArrayList<>();
    ResourceKey<DamageType> ON_FIRE = create("on_fire");
    ResourceKey<DamageType> FALL = create("fall");
    ResourceKey<DamageType> GENERIC = create("generic");
    ResourceKey<DamageType> MAGIC = create("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = create("indirect_magic");
    ResourceKey<DamageType> FALLING_ANVIL = create("falling_anvil");
    ResourceKey<DamageType> MOB_ATTACK = create("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = create("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack");
    ResourceKey<DamageType> ARROW = create("arrow");
    ResourceKey<DamageType> FIREBALL = create("fireball");
    ResourceKey<DamageType> UNATTRIBUTED_FIREBALL = create("unattributed_fireball");
    ResourceKey<DamageType> THROWN = create("thrown");
    ResourceKey<DamageType> TRIDENT = create("trident");
    ResourceKey<DamageType> EXPLOSION = create("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = create("player_explosion");
    ResourceKey<DamageType> THORNS = create("thorns");

    private static ResourceKey<DamageType> create(String name) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        ALL.add(key);
        return key;
    }

    // Damage types are data (the server's registry), not static: the start fills that registry with this.
    static void bootstrap(Registry<DamageType> registry) {
        // Here every type gets exhaustion 0.1 and a msgId equal to its key path. In Minecraft
        // several types differ: fall and on_fire have exhaustion 0, and on_fire's msgId is onFire.
        for (ResourceKey<DamageType> key : ALL) Registry.register(registry, key, new DamageType(key.location().getPath(), 0.1F));
    }
}
