// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }
    public ThrownPotion(Level level, LivingEntity shooter) { super(EntityType.POTION, shooter, level); }

    @Override
    protected Item getDefaultItem() { return Items.SPLASH_POTION; }

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (level().isClientSide) return;
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0, 2.0, 4.0))) {
            double distance = distanceToSqr(entity);
            if (distance < 16.0 && entity.isAffectedByPotions()) {
                // Unlike Minecraft, a directly hit entity gets no full strength, instant effects
                // such as healing are treated like timed ones, and water and lingering potions get
                // no special handling.
                double strength = 1.0 - Math.sqrt(distance) / 4.0;
                for (MobEffectInstance effect : contents.getAllEffects()) {
                    int duration = (int) (strength * effect.getDuration() + 0.5);
                    if (duration > 20) {
                        entity.addEffect(new MobEffectInstance(effect.getEffect(), duration, effect.getAmplifier()), this);
                    }
                }
            }
        }
        discard();
    }
}
