package com.talreria.spectralenchantments.spectral;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

/**
 * The effects of a spectral weapon landing a hit: enchanted damage, knockback and post-attack
 * effects, the item's own hit handling, attack credit, and the hit feedback.
 */
public final class WeaponStrike {
    private WeaponStrike() {
    }

    /**
     * The struck weapon's looting level, snapshotted for the duration of a strike so
     * {@link #onGetEnchantmentLevel} can raise {@code Looting} queried for the credited player's
     * held item.
     */
    private record Strike(ItemStack mainHand, int looting) {
    }

    /**
     * Per-thread snapshot, because the looting event fires on the thread that calls hurt. It holds
     * a value only during that call.
     */
    private static final ThreadLocal<Strike> STRIKE = new ThreadLocal<>();

    /**
     * Lands one hit of {@code stack} on {@code target}. Full profiles deal the step's damage scaled
     * by enchantments, with knockback and post-attack effects; weak profiles deal
     * {@link WeaponProfile#WEAK_DAMAGE}. Returns whether the target was hurt.
     *
     * @param wielder  the entity the weapon acts for, passed to the item's hit handling
     * @param credited the player credited with the hit, or null
     */
    public static boolean hit(Entity weapon, DamageSource source, ItemStack stack, WeaponProfile profile,
                              WeaponProfile.AttackStep step, LivingEntity target, LivingEntity wielder, @Nullable Player credited) {
        ServerLevel level = (ServerLevel) weapon.level();
        // Weak profiles hit at exactly WEAK_DAMAGE: no multiplier, no enchantment bonus.
        float damage = WeaponProfile.WEAK_DAMAGE;
        int looting = 0;
        if (profile.full()) {
            // The step's multiplier scales the weapon's base damage before enchantments apply.
            damage = EnchantmentHelper.modifyDamage(level, stack, target, source, profile.baseDamage() * step.damageMultiplier());
            // If the looting enchantment is not registered, the level stays 0.
            looting = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolder(Enchantments.LOOTING)
                .map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, stack))
                .orElse(0);
        }
        if (credited != null) {
            // A snapshot is only taken when a player is credited. A looting level of 0 is stored,
            // but the handler ignores it.
            STRIKE.set(new Strike(credited.getMainHandItem(), looting));
        }
        boolean hurt;
        try {
            hurt = target.hurt(source, damage);
        } finally {
            // Cleared even if hurt throws, so later looting queries on this thread are not raised.
            STRIKE.remove();
        }
        if (!hurt) {
            return false;
        }

        if (profile.full()) {
            // Starts from 0, so only enchantment knockback pushes the target.
            float knockback = EnchantmentHelper.modifyKnockback(level, stack, target, source, 0.0F);
            if (knockback > 0.0F) {
                // Uses the same sin and -cos form as a player's attack at half strength, pushing
                // the target along the weapon's facing.
                float yRotationRadians = weapon.getYRot() * Mth.DEG_TO_RAD;
                target.knockback(knockback * 0.5F, Mth.sin(yRotationRadians), -Mth.cos(yRotationRadians));
            }
            EnchantmentHelper.doPostAttackEffectsWithItemSource(level, target, source, stack);
        }
        // Empty stacks skip the item's hit handling entirely.
        if (!stack.isEmpty() && wielder instanceof Player player) {
            // Player wielders go through the stack's hit handling; other wielders call the item
            // directly.
            if (stack.hurtEnemy(target, player)) {
                stack.postHurtEnemy(target, player);
            }
        } else if (!stack.isEmpty() && stack.getItem().hurtEnemy(stack, target, wielder)) {
            stack.getItem().postHurtEnemy(stack, target, wielder);
        }
        if (credited != null) {
            // Credit the player with attacking the target.
            credited.setLastHurtMob(target);
        }

        Vec3 at = target.getBoundingBox().getCenter();
        // Eight particles spread over about a third of the target's width and a quarter of its
        // height.
        level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, 8,
            target.getBbWidth() * 0.3, target.getBbHeight() * 0.25, target.getBbWidth() * 0.3, 0.1);
        level.playSound(null, at.x, at.y, at.z,
            profile.full() ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.PLAYER_ATTACK_WEAK,
            SoundSource.PLAYERS, 0.45F, 1.3F);
        return true;
    }

    /**
     * While a strike is being dealt, raises {@code Looting} queried for the credited player's held
     * item to at least the struck weapon's looting level.
     */
    @SubscribeEvent
    public static void onGetEnchantmentLevel(GetEnchantmentLevelEvent event) {
        Strike strike = STRIKE.get();
        if (strike == null
            || strike.looting() <= 0
            || event.getStack() != strike.mainHand()
            || !event.isTargetting(Enchantments.LOOTING)) {
            return;
        }
        event.getHolder(Enchantments.LOOTING).ifPresent(looting -> {
            ItemEnchantments.Mutable enchantments = event.getEnchantments();
            // Only raises the level; a higher existing looting level is kept.
            if (enchantments.getLevel(looting) < strike.looting()) {
                enchantments.set(looting, strike.looting());
            }
        });
    }
}
