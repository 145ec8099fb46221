// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> FriendlyByteBuf.writeUtf(buf, s, maxLength), buf -> FriendlyByteBuf.readUtf(buf, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, value) -> FriendlyByteBuf.writeVarInt(buf, toId.applyAsInt(value)),
                buf -> byId.apply(FriendlyByteBuf.readVarInt(buf)));
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buf, list) -> {
            FriendlyByteBuf.writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int size = FriendlyByteBuf.readVarInt(buf);
            if (size < 0) throw new DecoderException("Negative list size: " + size);
            List<V> list = new ArrayList<>(Math.min(size, 65536));
            for (int i = 0; i < size; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    // Entries travel by their registry location and are looked up in the buffer's registry access.
    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        // Sends the location as a UTF string of up to 32767 characters, unlike the game, which
        // sends the entry's numeric network id in the registry as a VarInt.
        return StreamCodec.of((buf, holder) -> FriendlyByteBuf.writeUtf(buf, holder.unwrapKey().orElseThrow().location().toString(), 32767),
                buf -> buf.registryAccess().registryOrThrow(registryKey)
                        .getHolderOrThrow(ResourceKey.create(registryKey, ResourceLocation.parse(FriendlyByteBuf.readUtf(buf, 32767)))));
    }
}
