// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class FireworkRocketEntity extends Projectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;
    private int life;
    private int lifetime;
    private boolean shotAtAngle;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.item = stack.copy();
        setDeltaMovement((this.random.nextDouble() - this.random.nextDouble()) * 0.0023, 0.05, (this.random.nextDouble() - this.random.nextDouble()) * 0.0023);
        // The game multiplies the 10 by one plus the stack's flight duration; here the stack is
        // ignored, so lifetime is always 10 to 21 ticks.
        this.lifetime = 10 + this.random.nextInt(6) + this.random.nextInt(7);
    }

    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter, double x, double y, double z, boolean shotAtAngle) {
        this(level, x, y, z, stack);
        setOwner(shooter);
        this.shotAtAngle = shotAtAngle;
    }

    @Override
    public ItemStack getItem() { return this.item.isEmpty() ? new ItemStack(Items.FIREWORK_ROCKET) : this.item; }

    @Override
    public void tick() {
        super.tick();
        if (!this.shotAtAngle) {
            double boost = this.horizontalCollision ? 1.0 : 1.15;
            setDeltaMovement(getDeltaMovement().multiply(boost, 1.0, boost).add(0.0, 0.04, 0.0));
        }
        HitResult hit = getHitResultOnMove(position(), position().add(getDeltaMovement()));
        move(MoverType.SELF, getDeltaMovement());
        faceMovement();
        if (hit.getType() != HitResult.Type.MISS && !this.noPhysics) {
            impact(hit);
            this.hasImpulse = true;
        }
        // The game explodes the rocket here, dealing damage and showing the burst; this stub only
        // discards it.
        if (++this.life > this.lifetime && !level().isClientSide) discard();
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide) discard();
    }

    @Override
    public boolean isAttackable() { return false; }
}
