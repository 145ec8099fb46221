// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.player;

public class Input {
    public boolean jumping;
    public boolean shiftKeyDown;
}
