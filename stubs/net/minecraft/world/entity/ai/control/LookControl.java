// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected float yMaxRotSpeed, xMaxRotAngle;
    protected int lookAtCooldown;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.wantedX = entity.getX();
        this.wantedY = entity.getEyeY();
        this.wantedZ = entity.getZ();
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    /**
     * Unlike Minecraft's LookControl, this tick neither resets pitch to zero first nor keeps head
     * yaw within the mob's maximum head turn from its body.
     */
    public void tick() {
        if (this.lookAtCooldown > 0) {
            this.lookAtCooldown--;
            double dx = this.wantedX - this.mob.getX();
            double dy = this.wantedY - this.mob.getEyeY();
            double dz = this.wantedZ - this.mob.getZ();
            float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
            float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG);
            this.mob.yHeadRot = this.mob.yHeadRot + Mth.clamp(Mth.wrapDegrees(yaw - this.mob.yHeadRot), -this.yMaxRotSpeed, this.yMaxRotSpeed);
            this.mob.setXRot(this.mob.getXRot() + Mth.clamp(Mth.wrapDegrees(pitch - this.mob.getXRot()), -this.xMaxRotAngle, this.xMaxRotAngle));
        } else {
            this.mob.yHeadRot = this.mob.yHeadRot + Mth.clamp(Mth.wrapDegrees(this.mob.yBodyRot - this.mob.yHeadRot), -10.0F, 10.0F);
        }
    }
}
