// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    @Nullable
    protected LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextFloat() >= 0.02F) return false;
        // Minecraft first takes the mob's attack target, if any, and searches only 3 blocks
        // vertically; this stub scans lookDistance in every direction for the nearest entity.
        this.lookAt = null;
        double best = this.lookDistance * this.lookDistance;
        for (LivingEntity candidate : this.mob.level().getEntitiesOfClass(this.lookAtType, this.mob.getBoundingBox().inflate(this.lookDistance),
                e -> e != this.mob && e.isAlive() && !e.isSpectator())) {
            double distance = candidate.distanceToSqr(this.mob);
            if (distance <= best) {
                best = distance;
                this.lookAt = candidate;
            }
        }
        return this.lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return this.lookAt.isAlive() && this.mob.distanceToSqr(this.lookAt) <= this.lookDistance * this.lookDistance && this.lookTime > 0;
    }

    @Override
    public void start() { this.lookTime = 40 + this.mob.getRandom().nextInt(40); }

    @Override
    public void stop() { this.lookAt = null; }

    @Override
    public void tick() {
        this.mob.getLookControl().setLookAt(this.lookAt, 10.0F, 40.0F);
        this.lookTime--;
    }
}
