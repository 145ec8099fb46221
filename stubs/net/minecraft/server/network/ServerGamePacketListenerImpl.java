// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    // The packets sent carry only client effects (particles, sounds).
    public void send(Packet<?> packet) { }
}
