// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (!this.moving) {
            if (!this.hoversInPlace) this.mob.setNoGravity(false);
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        this.moving = false;
        this.mob.setNoGravity(true);
        double dx = this.wantedX - this.mob.getX();
        double dy = this.wantedY - this.mob.getY();
        double dz = this.wantedZ - this.mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            this.mob.setYya(0.0F);
            this.mob.setZza(0.0F);
            return;
        }
        this.mob.setYRot(rotlerp(this.mob.getYRot(), (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F, 90.0F));
        float speed = (float) (this.speedModifier * this.mob.getAttributeValue(this.mob.onGround() ? Attributes.MOVEMENT_SPEED : Attributes.FLYING_SPEED));
        this.mob.setSpeed(speed);
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (Math.abs(dy) > 1.0E-5 || horizontal > 1.0E-5) {
            this.mob.setXRot(rotlerp(this.mob.getXRot(), (float) -(Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG), this.maxTurn));
            this.mob.setYya(dy > 0.0 ? speed : -speed);
        }
    }
}
