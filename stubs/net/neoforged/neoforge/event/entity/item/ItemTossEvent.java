// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

// Cancelling it means no item entity is added; the stack has already left the inventory.
public class ItemTossEvent extends EntityEvent implements ICancellableEvent {
    private final Player player;

    public ItemTossEvent(ItemEntity entityItem, Player player) {
        super(entityItem);
        this.player = player;
    }

    public ItemEntity getEntity() { return (ItemEntity) super.getEntity(); }

    public Player getPlayer() { return player; }
}
