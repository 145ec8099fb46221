// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("arrows")));

    public ProjectileWeaponItem(Properties properties) { super(properties); }

    public Predicate<ItemStack> getSupportedHeldProjectiles(ItemStack weapon) { return getAllSupportedProjectiles(weapon); }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles(ItemStack weapon);

    // Ammo held in a hand, the off hand first.
    public static ItemStack getHeldProjectile(LivingEntity shooter, Predicate<ItemStack> filter) {
        if (filter.test(shooter.getItemInHand(InteractionHand.OFF_HAND))) return shooter.getItemInHand(InteractionHand.OFF_HAND);
        return filter.test(shooter.getItemInHand(InteractionHand.MAIN_HAND)) ? shooter.getItemInHand(InteractionHand.MAIN_HAND) : ItemStack.EMPTY;
    }

    // One round off the ammo; a shooter with infinite materials keeps the ammo.
    protected static ItemStack draw(ItemStack ammo, LivingEntity shooter) {
        // Always one round and no enchantment effects, unlike Minecraft's draw, which also takes
        // the weapon and may return several projectiles for multishot.
        return shooter instanceof Player player && player.hasInfiniteMaterials() ? ammo.copyWithCount(1) : ammo.split(1);
    }

    protected AbstractArrow createArrow(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo) {
        ArrowItem maker = ammo.getItem() instanceof ArrowItem arrow ? arrow : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = maker.createArrow(level, ammo, shooter, weapon);
        if (shooter instanceof Player player && player.hasInfiniteMaterials()) arrow.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        return arrow;
    }
}
