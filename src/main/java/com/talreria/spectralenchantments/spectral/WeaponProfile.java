package com.talreria.spectralenchantments.spectral;

import com.talreria.spectralenchantments.animated.Animated;
import com.talreria.spectralenchantments.compat.BetterCombatCompat;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.Tags;

/**
 * A spectral weapon's attack behaviour: its base damage, how fast it swings and its swing steps,
 * all read off a held weapon. Better Combat attacks supply their own steps, while other melee
 * weapons fall back to a shape-matched style.
 */
public record WeaponProfile(boolean full, float baseDamage, int intervalTicks, List<WeaponProfile.AttackStep> steps) {
    /**
     * One strike: style, damage multiplier, upswing fraction, and optional swing sound.
     */
    public record AttackStep(AttackStyle style, float damageMultiplier, float upswing, @Nullable ResourceLocation swingSound) {
        static AttackStep of(AttackStyle style) {
            // Defaults: full damage, half the swing spent winding up, and no sound, so beginAttack
            // uses the sweep sound.
            return new AttackStep(style, 1.0F, 0.5F, null);
        }
    }

    /**
     * Base values the weapon's modifiers are applied to: attack damage 1 and attack speed 4.
     */
    private static final double BASE_ATTACK_DAMAGE = 1.0;
    private static final double BASE_ATTACK_SPEED = 4.0;

    /**
     * Damage and attack interval of the weak profile used for items that aren't melee weapons.
     */
    public static final float WEAK_DAMAGE = 1.0F;
    public static final int WEAK_INTERVAL_TICKS = 80;

    /**
     * Reads the held weapon: full behaviour when it is a Better Combat weapon or otherwise
     * recognizable as a melee weapon, weak otherwise. Full weapons hit with their damage times the
     * step's multiplier, once every 20 * intervalScale / attackSpeed ticks (at least 4).
     */
    public static WeaponProfile of(ItemStack weapon, double intervalScale) {
        List<AttackStep> combat = BetterCombatCompat.attacks(weapon);
        // A null result means the item has no Better Combat attacks.
        if (combat == null && !Animated.isMeleeWeapon(weapon)) {
            return new WeaponProfile(false, WEAK_DAMAGE, WEAK_INTERVAL_TICKS, List.of(AttackStep.of(AttackStyle.BONK)));
        }

        float damage = (float) mainHandValue(weapon, Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE);
        // Floored at 0.1 so a zero or negative speed can't divide by zero or flip the interval's
        // sign.
        double speed = Math.max(0.1, mainHandValue(weapon, Attributes.ATTACK_SPEED, BASE_ATTACK_SPEED));
        // Example: speed 1.6 with scale 1 gives round(12.5) = 13 ticks. Very fast weapons still
        // wait at least 4 ticks.
        int interval = Math.max(4, (int) Math.round(intervalScale * 20.0 / speed));
        return new WeaponProfile(true, damage, interval, combat != null ? combat : fallbackSteps(weapon));
    }

    /**
     * The weapon's main-hand attack damage.
     */
    public static float attackDamage(ItemStack weapon) {
        return (float) mainHandValue(weapon, Attributes.ATTACK_DAMAGE, BASE_ATTACK_DAMAGE);
    }

    /**
     * The combo step for the nth strike, cycling through the weapon's steps. Fallback profiles
     * have a single step.
     */
    public AttackStep step(int index) {
        // floorMod keeps any index, including negative ones, inside the step list.
        return this.steps.get(Math.floorMod(index, this.steps.size()));
    }

    private static List<AttackStep> fallbackSteps(ItemStack weapon) {
        // The first match wins, so an item tagged both as spear and axe stabs.
        if (weapon.is(Items.TRIDENT) || weapon.is(Tags.Items.TOOLS_SPEAR)) {
            return List.of(AttackStep.of(AttackStyle.STAB));
        } else if (weapon.is(Items.MACE) || weapon.is(Tags.Items.TOOLS_MACE)) {
            return List.of(AttackStep.of(AttackStyle.SMASH));
        } else if (weapon.is(ItemTags.AXES)) {
            return List.of(AttackStep.of(AttackStyle.SLASH_V));
        } else {
            return List.of(AttackStep.of(AttackStyle.SLASH_H));
        }
    }

    /**
     * Reads the held item's main-hand modifier of an attribute the way vanilla computes it: base
     * value, then ADD_VALUE, then ADD_MULTIPLIED_BASE, then ADD_MULTIPLIED_TOTAL.
     */
    private static double mainHandValue(ItemStack stack, Holder<Attribute> attribute, double base) {
        // Single-element arrays, because the lambda can't assign captured local variables.
        double[] add = {0.0};
        double[] multiplyBase = {0.0};
        double[] multiplyTotal = {1.0};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (holder, modifier) -> {
            if (!holder.equals(attribute)) {
                return;
            }
            switch (modifier.operation()) {
                case ADD_VALUE -> add[0] += modifier.amount();
                case ADD_MULTIPLIED_BASE -> multiplyBase[0] += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> multiplyTotal[0] *= 1.0 + modifier.amount();
            }
        });

        double value = base + add[0];
        // Example: base 1, +5 added, +0.5 base multiplier and x1.2 total gives 6 x 1.5 x 1.2 =
        // 10.8.
        return (value + value * multiplyBase[0]) * multiplyTotal[0];
    }
}
