// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }
    public static int getSpeedUpSecondsWhenFeeding(int ticksUntilAdult) { return (int) (ticksUntilAdult / 20 * 0.1F); }
    public int getAge() { return this.age; }
    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return this.age < 0; }
    /**
     * The forced flag is ignored here, unlike Minecraft, which keeps track of a forced age when
     * the flag is set.
     */
    public void ageUp(int seconds, boolean forced) { if (this.age < 0) this.age = Math.min(0, this.age + seconds * 20); }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isAlive() && this.age != 0) this.age += this.age < 0 ? 1 : -1;
    }
}
