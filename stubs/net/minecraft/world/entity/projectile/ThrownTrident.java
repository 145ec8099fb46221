// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    private boolean dealtDamage;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }

    public ThrownTrident(Level level, LivingEntity owner, ItemStack pickup) { super(EntityType.TRIDENT, owner, level, pickup, null); }

    @Override
    protected ItemStack getDefaultPickupItem() { return new ItemStack(Items.TRIDENT); }

    @Override
    protected boolean canHitEntity(Entity target) { return !this.dealtDamage && super.canHitEntity(target); }

    // It strikes once, for 8 and its enchantments, and drops off what it hit.
    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = getOwner();
        DamageSource source = damageSources().trident(this, owner != null ? owner : this);
        float damage = level() instanceof ServerLevel server ? EnchantmentHelper.modifyDamage(server, getPickupItemStackOrigin(), target, source, 8.0F) : 8.0F;
        this.dealtDamage = true;
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        // Minecraft also runs post-attack enchantment effects and knockback when the hurt
        // succeeds, and plays a hit sound; this stub does none of these.
        target.hurt(source, damage);
        setDeltaMovement(getDeltaMovement().multiply(-0.01, -0.1, -0.01));
    }
}
