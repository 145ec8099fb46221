// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.level.Level;

public class CrossbowItem extends ProjectileWeaponItem {
    private static final int CHARGE_DURATION = 25;

    public CrossbowItem(Properties properties) { super(properties); }

    // A loaded crossbow fires; an empty one starts loading if there is ammo.
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack crossbow = player.getItemInHand(hand);
        if (isCharged(crossbow)) {
            performShooting(level, player, hand, crossbow);
            return InteractionResultHolder.consume(crossbow);
        }
        if (player.getProjectile(crossbow).isEmpty()) return InteractionResultHolder.fail(crossbow);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(crossbow);
    }

    // Loads one round of the shooter's ammo once drawn long enough.
    public void releaseUsing(ItemStack crossbow, Level level, LivingEntity entity, int timeLeft) {
        // Loads only after a full 25-tick draw; Minecraft shortens the draw with quick-charge
        // enchantments and plays loading sounds, which this stub does not.
        if (getUseDuration(crossbow, entity) - timeLeft < CHARGE_DURATION || isCharged(crossbow)) return;
        ItemStack ammo = entity.getProjectile(crossbow);
        // One round is loaded; Minecraft loads as many as enchantments such as multishot call for.
        if (!ammo.isEmpty()) crossbow.set(DataComponents.CHARGED_PROJECTILES, new ChargedProjectiles(List.of(draw(ammo, entity))));
    }

    // Held for the whole use, the crossbow is released: it loads then.
    public ItemStack finishUsingItem(ItemStack crossbow, Level level, LivingEntity entity) {
        releaseUsing(crossbow, level, entity, 0);
        return crossbow;
    }

    public static boolean isCharged(ItemStack crossbow) {
        return !crossbow.getOrDefault(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY).isEmpty();
    }

    // Each loaded round flies: a rocket as itself, anything else as the arrow made from it.
    public void performShooting(Level level, LivingEntity shooter, InteractionHand hand, ItemStack crossbow) {
        ChargedProjectiles charged = crossbow.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        if (!(level instanceof ServerLevel server) || charged == null) return;
        for (ItemStack ammo : charged.getItems()) {
            boolean rocket = ammo.is(Items.FIREWORK_ROCKET);
            Projectile projectile;
            if (rocket) {
                projectile = new FireworkRocketEntity(level, ammo, shooter, shooter.getX(), shooter.getEyeY() - 0.15, shooter.getZ(), true);
            } else {
                AbstractArrow arrow = createArrow(level, shooter, crossbow, ammo);
                arrow.setCritArrow(true);
                projectile = arrow;
            }
            projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, rocket ? 1.6F : 3.15F, 1.0F);
            // Minecraft also plays the shot sound and awards the use stat; this stub does not.
            server.addFreshEntity(projectile);
            crossbow.hurtAndBreak(rocket ? 3 : 1, shooter, LivingEntity.getSlotForHand(hand));
        }
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return CHARGE_DURATION + 3; }

    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.CROSSBOW; }

    public Predicate<ItemStack> getSupportedHeldProjectiles(ItemStack weapon) { return ARROW_ONLY.or(stack -> stack.is(Items.FIREWORK_ROCKET)); }

    public Predicate<ItemStack> getAllSupportedProjectiles(ItemStack weapon) { return ARROW_ONLY; }
}
