// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    /**
     * Only seven types here; the Allay and the zombified piglin get plainer builders than
     * Minecraft's, which add values such as Allay follow range 48 and piglin attack damage 5.
     */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityType.ALLAY, Mob.createMobAttributes().add(Attributes.FLYING_SPEED, 0.1).build(),
            EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build(),
            EntityType.AXOLOTL, Axolotl.createAttributes().build(),
            EntityType.PLAYER, Player.createAttributes().build(),
            EntityType.SKELETON, Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25).build(),
            EntityType.ZOMBIE, Zombie.createAttributes().build(),
            EntityType.ZOMBIFIED_PIGLIN, Zombie.createAttributes().build()));

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) throw new IllegalStateException("No attributes for " + type);
        return supplier;
    }

    // The map the start hands to NeoForge's EntityAttributeCreationEvent, so the mod's types get theirs.
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers() { return SUPPLIERS; }
}
