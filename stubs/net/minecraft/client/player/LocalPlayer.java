// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input = new Input();
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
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
}
