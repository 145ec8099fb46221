// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) { this.damageTypes = registryAccess.registryOrThrow(Registries.DAMAGE_TYPE); }
    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(this.damageTypes.getHolderOrThrow(key)); }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(this.damageTypes.getHolderOrThrow(key), direct, causing);
    }

    /**
     * Each call builds a new DamageSource here, whereas Minecraft creates the fall, on-fire and
     * magic sources once and returns that same instance each time.
     */
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource anvil(Entity entity) { return source(DamageTypes.FALLING_ANVIL, entity, entity); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource thrown(Entity projectile, @Nullable Entity owner) { return source(DamageTypes.THROWN, projectile, owner); }
    public DamageSource trident(Entity trident, @Nullable Entity owner) { return source(DamageTypes.TRIDENT, trident, owner); }
    public DamageSource fireball(Entity fireball, @Nullable Entity owner) {
        return source(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner);
    }

    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) { return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing); }
}
