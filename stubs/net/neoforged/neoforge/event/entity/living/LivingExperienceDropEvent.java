// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    private final Player attackingPlayer;
    private int droppedExperience;

    /**
     * The start amount is not kept apart, unlike NeoForge, where getOriginalExperience returns it.
     */
    public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int originalExperience) {
        super(entity);
        this.attackingPlayer = attackingPlayer;
        this.droppedExperience = originalExperience;
    }

    public Player getAttackingPlayer() { return attackingPlayer; }

    public int getDroppedExperience() { return droppedExperience; }

    public void setDroppedExperience(int droppedExperience) { this.droppedExperience = droppedExperience; }
}
