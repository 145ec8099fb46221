// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class ThrowableItemProjectile extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        this(type, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        setOwner(shooter);
    }

    protected abstract Item getDefaultItem();

    /**
     * A plain field in this stub, where the game keeps the item in synched entity data that
     * clients see.
     */
    public void setItem(ItemStack stack) { this.item = stack.copyWithCount(1); }

    @Override
    public ItemStack getItem() { return this.item.isEmpty() ? new ItemStack(getDefaultItem()) : this.item; }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = flyStep();
        if (motion == null) return;
        faceMovement();
        setDeltaMovement(motion.scale(isInWater() ? 0.8 : 0.99));
        applyGravity();
    }
}
