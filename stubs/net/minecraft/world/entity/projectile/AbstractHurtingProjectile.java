// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement, Level level) {
        this(type, level);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setOwner(owner);
        assignDirectionalMovement(movement, this.accelerationPower);
    }

    public void assignDirectionalMovement(Vec3 movement, double power) {
        setDeltaMovement(movement.normalize().scale(power));
        this.hasImpulse = true;
    }

    /**
     * Unlike the game's class, this tick never sets the projectile alight; it keeps only flight,
     * facing and the acceleration push.
     */
    @Override
    public void tick() {
        super.tick();
        Vec3 motion = flyStep();
        if (motion == null) return;
        faceMovement();
        double inertia = isInWater() ? 0.8 : 0.95;
        setDeltaMovement(motion.add(motion.normalize().scale(this.accelerationPower)).scale(inertia));
    }
}
