package com.talreria.spectralenchantments.curse;

import com.talreria.spectralenchantments.ModComponents;
import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Casting, drop rules, and health scaling for the Possession curse. */
public final class Possession {
    private Possession() {
    }

    /** Whether {@code stack} is cursed with Possession. */
    public static boolean has(Level level, ItemStack stack) {
        return ModEnchantments.has(level, ModEnchantments.POSSESSION_CURSE, stack);
    }

    /**
     * Pulls {@code slot} out of the player's inventory and spawns it as a possessed weapon in front of
     * them, targeting them. The slot is emptied.
     */
    public static PossessedWeaponEntity possess(ServerPlayer player, int slot) {
        ServerLevel level = player.serverLevel();
        // Takes the whole slot. An empty slot gives an empty stack, and the entity then discards
        // itself on its first server tick.
        ItemStack stack = player.getInventory().removeItemNoUpdate(slot);

        PossessedWeaponEntity summoned = new PossessedWeaponEntity(ModEntities.POSSESSED_WEAPON.get(), level);
        summoned.possess(stack, player);

        // Two blocks ahead of the player's eyes, measured horizontally.
        Vec3 look = player.getLookAngle().multiply(1.0D, 0.0D, 1.0D);
        // When the player looks straight up or down, there is no horizontal direction, so the
        // weapon appears at the eyes.
        look = look.lengthSqr() < 1.0E-4D ? Vec3.ZERO : look.normalize();
        // Lowered by half its height so the weapon's centre sits at eye height.
        Vec3 at = player.getEyePosition().add(look.scale(2.0D))
                .subtract(0.0D, summoned.getBbHeight() / 2.0D, 0.0D);
        // The yaw is turned 180 degrees so the weapon faces back at the player.
        float yaw = player.getYRot() + 180.0F;
        summoned.moveTo(at.x, at.y, at.z, yaw, 0.0F);
        if (!level.noCollision(summoned)) {
            // Blocked: fall back to the player's own position at eye height.
            summoned.moveTo(player.getX(), player.getEyeY() - summoned.getBbHeight() / 2.0F, player.getZ(), yaw, 0.0F);
        }
        summoned.setYHeadRot(yaw);
        level.addFreshEntity(summoned);
        // The target is set explicitly so the weapon attacks its victim at once, without waiting
        // for a target goal.
        summoned.setTarget(player);

        Vec3 center = summoned.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.SOUL, center.x, center.y, center.z, 16, 0.3D, 0.3D, 0.3D, 0.03D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, center.x, center.y, center.z, 8, 0.2D, 0.2D, 0.2D, 0.01D);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 0.6F, 1.6F);
        // true sends the message to the action bar instead of chat.
        player.displayClientMessage(Component.translatable("message.spectral_enchantments.possessed", stack.getHoverName())
                .withStyle(ChatFormatting.DARK_RED), true);
        return summoned;
    }

    /**
     * How much health a weapon gets.
     *
     * <ol>
     *   <li>Damageable items: remaining durability scaled, clamped between the configured minimum and maximum.</li>
     *   <li>Block items: block hardness scaled, clamped between the item health and the maximum;
     *       unbreakable blocks get the maximum.</li>
     *   <li>Other items use the configured item health.</li>
     * </ol>
     */
    public static float maxHealth(ItemStack stack) {
        int max = SpectralConfig.POSSESSION_CURSE.maxHealth();
        if (!stack.isDamageableItem()) {
            float item = SpectralConfig.POSSESSION_CURSE.itemHealth();
            if (stack.getItem() instanceof BlockItem block) {
                float hardness = block.getBlock().defaultDestroyTime();
                // Unbreakable blocks get the full cap.
                return hardness < 0.0F ? max : (float) Mth.clamp(hardness * SpectralConfig.POSSESSION_CURSE.healthPerHardness(), item, max);
            }
            return item;
        }
        int min = SpectralConfig.POSSESSION_CURSE.minHealth();
        // For example, 200 durability left at 0.1 health per point gives 20, which is then clamped
        // to the configured min..max.
        return (float) Mth.clamp((stack.getMaxDamage() - stack.getDamageValue()) * SpectralConfig.POSSESSION_CURSE.healthPerDurability(), min, SpectralConfig.POSSESSION_CURSE.maxHealth());
    }

    /**
     * The item a slain weapon drops: its durability left is cut to at most the configured fraction.
     */
    public static ItemStack slainDrop(Level level, ItemStack stack) {
        int damage = stack.getDamageValue();
        if (stack.isDamageableItem()) {
            int max = stack.getMaxDamage();
            // For example, max 250 at fraction 0.25 gives round(62.5) = 63 left, so the damage is
            // at least 187. At least 1 durability is always left.
            int left = Math.max(1, (int) Math.round(max * SpectralConfig.POSSESSION_CURSE.dropDurability()));
            // An item that is already more worn keeps its own damage.
            damage = Math.max(damage, max - left);
        }
        return freed(level, stack, damage);
    }

    /**
     * The item the player gets back when they dispel the curse: it keeps its current damage.
     */
    public static ItemStack dispelledDrop(Level level, ItemStack stack) {
        return freed(level, stack, stack.getDamageValue());
    }

    /** Strips the curses, applies the damage, and enchants with Animated when it is enabled. */
    private static ItemStack freed(Level level, ItemStack stack, int damage) {
        ItemStack freed = Curses.withoutCurses(stack);
        // Also drops the revealed-curses marker, so the returned item shows no curse state.
        freed.remove(ModComponents.CURSES_REVEALED.get());
        // Damage is applied only to damageable items, matching how slainDrop computed it.
        if (freed.isDamageableItem()) freed.setDamageValue(damage);

        Holder<Enchantment> animated = ModEnchantments.holder(level.registryAccess(), ModEnchantments.ANIMATED);
        // Animated is added only when it is registered and not tagged disabled.
        if (animated != null && !animated.is(ModEnchantments.DISABLED)) freed.enchant(animated, 1);
        return freed;
    }
}
