// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public abstract boolean isFood(ItemStack stack);

    public boolean canFallInLove() { return this.inLove <= 0; }
    /**
     * The player argument is ignored here; Minecraft also records that player as the cause of
     * breeding.
     */
    public void setInLove(Player player) { this.inLove = 600; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.inLove > 0) this.inLove--;
    }
}
