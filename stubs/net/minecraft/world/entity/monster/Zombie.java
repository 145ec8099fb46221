// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0);
    }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        int looting = source.getEntity() instanceof LivingEntity killer
                ? level().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(Enchantments.LOOTING)
                        .map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, killer.getMainHandItem())).orElse(0)
                : 0;
        // Minecraft's loot table also gives a rare iron ingot, carrot or potato when a player
        // kills it; only rotten flesh drops here.
        int count = this.random.nextInt(3) + (looting > 0 ? this.random.nextInt(looting + 1) : 0);
        if (count > 0) spawnAtLocation(new ItemStack(Items.ROTTEN_FLESH, count));
    }
}
