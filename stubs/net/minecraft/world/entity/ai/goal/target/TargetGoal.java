// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    protected double getFollowDistance() { return this.mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    protected boolean canAttack(@Nullable LivingEntity target) {
        return target != null && target != this.mob && target.isAlive() && target.canBeSeenAsEnemy()
                && !(target instanceof Player player && (player.isCreative() || player.isSpectator()))
                && this.mob.distanceToSqr(target) <= getFollowDistance() * getFollowDistance()
                && (!this.mustSee || this.mob.hasLineOfSight(target));
    }

    @Override
    public boolean canContinueToUse() {
        // Unlike the game's goal, this stub ends only on death or range: no unseen-tick count, and
        // allied or invulnerable targets are kept.
        LivingEntity target = this.mob.getTarget();
        return target != null && target.isAlive() && this.mob.distanceToSqr(target) <= getFollowDistance() * getFollowDistance();
    }

    @Override
    public void stop() { this.mob.setTarget(null); }
}
