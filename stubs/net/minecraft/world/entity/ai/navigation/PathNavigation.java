// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// No path finding here: a "path" is the straight line to the destination, handed to the move control each tick.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 destination;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.destination = new Vec3(x, y, z);
        this.speedModifier = speed;
        return true;
    }

    public void tick() {
        if (this.destination == null) return;
        if (this.mob.position().distanceToSqr(this.destination) < 0.25) {
            this.destination = null;
        } else {
            this.mob.getMoveControl().setWantedPosition(this.destination.x, this.destination.y, this.destination.z, this.speedModifier);
        }
    }

    public boolean isDone() { return this.destination == null; }
    public void stop() { this.destination = null; }
}
