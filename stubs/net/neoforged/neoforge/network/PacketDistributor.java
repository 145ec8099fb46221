// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class PacketDistributor {
    // Players see entities within the server's default view distance of 10 chunks.
    private static final double TRACKING_RANGE = 160;

    // From the local player to its player on the single-player server.
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        Player local = minecraft.player;
        ServerPlayer sender = minecraft.getSingleplayerServer().getPlayerList().getPlayer(local.getUUID());
        NetworkRegistry.handle(PacketFlow.SERVERBOUND, NetworkRegistry.roundTrip(PacketFlow.SERVERBOUND, payload, local.level().registryAccess()), sender);
    }

    // Through the player's connection; the client handler runs when the player is the local client's (same UUID).
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = NetworkRegistry.roundTrip(PacketFlow.CLIENTBOUND, payload, player.level().registryAccess());
        player.connection.send(new ClientboundCustomPayloadPacket(received));
        Player local = Minecraft.getInstance().player;
        if (local != null && local.getUUID().equals(player.getUUID())) NetworkRegistry.handle(PacketFlow.CLIENTBOUND, received, local);
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        if (entity.level() instanceof ServerLevel level)
            for (ServerPlayer player : level.players())
                if (player != entity && Math.abs(player.getX() - entity.getX()) <= TRACKING_RANGE
                        && Math.abs(player.getZ() - entity.getZ()) <= TRACKING_RANGE)
                    sendToPlayer(player, payload);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        sendToPlayersTrackingEntity(entity, payload);
        if (entity instanceof ServerPlayer player) sendToPlayer(player, payload);
    }
}
