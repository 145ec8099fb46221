// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.moving = true;
    }

    public void tick() {
        if (!this.moving) {
            this.mob.setZza(0.0F);
            return;
        }
        this.moving = false;
        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getY();
        double dz = this.wantedZ - this.mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            this.mob.setZza(0.0F);
            return;
        }
        this.mob.setYRot(rotlerp(this.mob.getYRot(), (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F, 90.0F));
        this.mob.setSpeed((float) (this.speedModifier * this.mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        // Fixed 0.6 here; Minecraft compares dy with the mob's maxUpStep, also checks the block
        // shape ahead, and jumps through JumpControl.
        if (dy > 0.6 && dx * dx + dz * dz < Math.max(1.0F, this.mob.getBbWidth())) this.mob.jumping = true;
    }

    protected float rotlerp(float from, float to, float max) { return from + Mth.clamp(Mth.wrapDegrees(to - from), -max, max); }
}
