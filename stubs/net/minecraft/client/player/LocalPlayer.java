// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();
    private final Minecraft minecraft;
    private Vec3 synced;
    private boolean sentShift;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
    }

    // The selected item leaves the client's inventory and the server throws it.
    public boolean drop(boolean fullStack) {
        getInventory().removeFromSelected(fullStack);
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(getUUID()).drop(fullStack);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) minecraft.gui.setOverlayMessage(message, false);
    }

    // Reads the jump and sneak keys into the input, lets listeners change it, then moves by it.
    @Override
    public void aiStep() {
        input.jumping = minecraft.options.keyJump.isDown();
        input.shiftKeyDown = minecraft.options.keyShift.isDown();
        NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, input));
        setShiftKeyDown(input.shiftKeyDown);
        jumping = input.jumping;
        super.aiStep();
    }

    // The link to this player on the single-player server. In: a move the server made (teleport) and
    // motion it gave (knockback, pushes). Out: the client's own move, standing and sneaking.
    @Override
    public void tick() {
        ServerPlayer self = minecraft.getSingleplayerServer() == null ? null : minecraft.getSingleplayerServer().getPlayerList().getPlayer(getUUID());
        if (self != null) {
            if (!self.position().equals(synced)) moveTo(self.position());
            if (self.hurtMarked || self.hasImpulse) setDeltaMovement(self.getDeltaMovement());
            self.hurtMarked = self.hasImpulse = false;
        }
        Vec3 from = position();
        super.tick();
        if (self == null) return;
        self.moveFromClient(position().subtract(from), getDeltaMovement(), onGround());
        if (isShiftKeyDown() != sentShift) self.setShiftKeyDown(sentShift = isShiftKeyDown());
        synced = self.position();
    }
}
