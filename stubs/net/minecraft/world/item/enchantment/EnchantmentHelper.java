// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

public class EnchantmentHelper {
    // The running game's enchantments, looked up only when a listener asks for one.
    private static final HolderLookup.RegistryLookup<Enchantment> LOOKUP = new HolderLookup.RegistryLookup<>() {
        public ResourceKey<? extends Registry<? extends Enchantment>> key() { return Registries.ENCHANTMENT; }

        public Stream<Holder.Reference<Enchantment>> listElements() { return CommonHooks.resolveLookup(Registries.ENCHANTMENT).listElements(); }
    };

    // The stack's level of the enchantment as NeoForge reports it: GetEnchantmentLevelEvent may change it.
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(stack.getEnchantments());
        NeoForge.EVENT_BUS.post(new GetEnchantmentLevelEvent(stack, enchantments, enchantment, LOOKUP));
        return enchantments.getLevel(enchantment);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        DataComponentType<ItemEnchantments> type = stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(stack.getOrDefault(type, ItemEnchantments.EMPTY));
        updater.accept(enchantments);
        ItemEnchantments result = enchantments.toImmutable();
        stack.set(type, result);
        return result;
    }

    public static boolean isEnchantmentCompatible(Collection<Holder<Enchantment>> existing, Holder<Enchantment> candidate) {
        return existing.stream().allMatch(other -> Enchantment.areCompatible(other, candidate));
    }

    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return stack.getEnchantments().keySet().stream().anyMatch(e -> e.value().effects().containsKey(effect));
    }

    // Runs the value through every effect of that kind on the stack's enchantments, at their levels.
    private static float apply(ItemStack stack, DataComponentType<?> effect, float value, RandomSource random) {
        for (Object2IntMap.Entry<Holder<Enchantment>> e : stack.getEnchantments().entrySet())
            for (Enchantment.ValueEffect v : e.getKey().value().effects().getOrDefault(effect, List.of()))
                value = v.apply(e.getIntValue(), random, value);
        return value;
    }

    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int damage) {
        return (int) apply(stack, EnchantmentEffectComponents.ITEM_DAMAGE, damage, level.getRandom());
    }

    public static int modifyDurabilityToRepairFromXp(ServerLevel level, ItemStack stack, int xp) {
        return (int) apply(stack, EnchantmentEffectComponents.REPAIR_WITH_XP, xp, level.getRandom());
    }

    public static int getTridentReturnToOwnerAcceleration(ServerLevel level, ItemStack stack, Entity trident) {
        return (int) apply(stack, EnchantmentEffectComponents.TRIDENT_RETURN_ACCELERATION, 0, level.getRandom());
    }

    /**
     * Target and source are ignored here, so every damage effect applies unconditionally;
     * Minecraft checks each effect's requirements against the target and damage source, so a bonus
     * limited to some targets applies only to them.
     */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        return apply(weapon, EnchantmentEffectComponents.DAMAGE, damage, level.getRandom());
    }

    /**
     * As with damage, target and source are ignored and every knockback effect applies; Minecraft
     * applies only the effects whose requirements the target and source meet.
     */
    public static float modifyKnockback(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float knockback) {
        return apply(weapon, EnchantmentEffectComponents.KNOCKBACK, knockback, level.getRandom());
    }

    // Entity effects (post-attack, projectile-spawned) are not modelled by the stand-in's enchantments.
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, @Nullable ItemStack weapon) {}

    public static void onProjectileSpawned(ServerLevel level, ItemStack weapon, AbstractArrow arrow, Consumer<Item> onBreak) {}
}
