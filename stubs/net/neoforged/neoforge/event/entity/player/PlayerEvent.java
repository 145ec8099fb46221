// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    public PlayerEvent(Player player) { super(player); }

    public Player getEntity() { return (Player) super.getEntity(); }

    // Posted from the player's dig speed; the new speed is what the player mines with.
    public static class BreakSpeed extends PlayerEvent implements ICancellableEvent {
        private final BlockState state;
        private final BlockPos pos;
        private float newSpeed;

        public BreakSpeed(Player player, BlockState state, float original, BlockPos pos) {
            super(player);
            this.state = state;
            this.newSpeed = original;
            this.pos = pos;
        }

        public BlockState getState() { return state; }

        public float getNewSpeed() { return newSpeed; }

        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }

        public Optional<BlockPos> getPosition() { return Optional.ofNullable(pos); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }
}
