// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.getItemInHand(hand);
        // Minecraft posts ArrowNockEvent first, which can decide the result; this stub does not.
        if (player.getProjectile(bow).isEmpty()) return InteractionResultHolder.fail(bow);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(bow);
    }

    // ArrowLooseEvent may cancel the shot or change the charge; then one arrow flies from the ammo.
    public void releaseUsing(ItemStack bow, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ItemStack ammo = player.getProjectile(bow);
        ArrowLooseEvent event = NeoForge.EVENT_BUS.post(new ArrowLooseEvent(player, bow, level, getUseDuration(bow, entity) - timeLeft, !ammo.isEmpty()));
        if (event.isCanceled() || ammo.isEmpty()) return;
        float power = getPowerForTime(event.getCharge());
        if (power < 0.1F || !(level instanceof ServerLevel server)) return;
        // Minecraft fires as many arrows as the bow's enchantments call for and plays the shot
        // sound; this stub fires one, silently.
        AbstractArrow arrow = createArrow(level, player, bow, draw(ammo, player));
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
        if (power == 1.0F) arrow.setCritArrow(true);
        server.addFreshEntity(arrow);
        bow.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
    }

    public static float getPowerForTime(int charge) {
        float seconds = charge / 20.0F;
        return Math.min((seconds * seconds + seconds * 2.0F) / 3.0F, 1.0F);
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    public Predicate<ItemStack> getAllSupportedProjectiles(ItemStack weapon) { return ARROW_ONLY; }
}
