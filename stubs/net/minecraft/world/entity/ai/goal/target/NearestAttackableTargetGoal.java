// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    @Nullable
    private final Predicate<LivingEntity> selector;
    @Nullable
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) { this(mob, targetType, mustSee, null); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, @Nullable Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (this.mob.getRandom().nextInt(10) != 0) return false;
        this.target = null;
        double best = Double.MAX_VALUE;
        double range = getFollowDistance();
        // Players are searched in this box like any class; in the game a player target comes from
        // the level's player list, so this 4-block vertical limit does not apply.
        for (T candidate : this.mob.level().getEntitiesOfClass(this.targetType, this.mob.getBoundingBox().inflate(range, 4.0, range),
                e -> canAttack(e) && (this.selector == null || this.selector.test(e)))) {
            double distance = this.mob.distanceToSqr(candidate);
            if (distance < best) {
                best = distance;
                this.target = candidate;
            }
        }
        return this.target != null;
    }

    @Override
    public void start() { this.mob.setTarget(this.target); }
}
