// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomFlyingGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return this.mob.getTarget() == null && this.mob.getNavigation().isDone() && this.mob.getRandom().nextInt(120) == 0;
    }

    @Override
    public boolean canContinueToUse() { return !this.mob.getNavigation().isDone() && this.mob.getTarget() == null; }

    @Override
    public void start() {
        // A uniform offset of up to 10 blocks sideways and 3 vertically; Minecraft uses
        // HoverRandomPos or AirAndWaterRandomPos and never checks for a target.
        Vec3 spot = this.mob.position().add(this.mob.getRandom().nextInt(21) - 10, this.mob.getRandom().nextInt(7) - 3,
                this.mob.getRandom().nextInt(21) - 10);
        if (this.mob.level().getBlockState(BlockPos.containing(spot)).getFluidState().isEmpty()) {
            this.mob.getNavigation().moveTo(spot.x, spot.y, spot.z, this.speedModifier);
        }
    }

    @Override
    public void stop() { this.mob.getNavigation().stop(); }
}
