// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// The payload types registered per direction, and in-process delivery: a payload crosses as bytes
// through its own codec, and its handler runs at once on the calling (main) thread.
public class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static final Map<PacketFlow, Map<ResourceLocation, Entry<?>>> ENTRIES = new EnumMap<>(PacketFlow.class);

    static <T extends CustomPacketPayload> void register(PacketFlow flow, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (ENTRIES.computeIfAbsent(flow, f -> new HashMap<>()).putIfAbsent(type.id(), new Entry<>(codec, handler)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice for " + flow);
    }

    // The registered payload ids, per direction.
    public static Map<PacketFlow, java.util.Set<ResourceLocation>> ids() {
        Map<PacketFlow, java.util.Set<ResourceLocation>> ids = new EnumMap<>(PacketFlow.class);
        ENTRIES.forEach((flow, entries) -> ids.put(flow, new java.util.TreeSet<>(entries.keySet())));
        return ids;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Entry<T> entry(PacketFlow flow, T payload) {
        Entry<T> entry = (Entry<T>) ENTRIES.getOrDefault(flow, Map.of()).get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + flow);
        return entry;
    }

    // Encodes the payload and decodes it back, as the wire would; all bytes written must be read.
    public static <T extends CustomPacketPayload> T roundTrip(PacketFlow flow, T payload, RegistryAccess registries) {
        Entry<T> entry = entry(flow, payload);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        try {
            entry.codec().encode(buf, payload);
            T decoded = entry.codec().decode(buf);
            if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            return decoded;
        } finally {
            buf.release();
        }
    }

    public static <T extends CustomPacketPayload> void handle(PacketFlow flow, T payload, Player receiverSide) {
        entry(flow, payload).handler().handle(payload, new Context(receiverSide, flow));
    }
}
