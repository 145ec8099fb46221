/*
 * An empty client-to-server request: it carries no fields, so decoding always yields the shared
 * INSTANCE. ModNetwork passes the sending ServerPlayer to AnimatedManager.recallFromHand when it
 * arrives.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: asks the server to recall the animated item held by the player.
 */
public record AnimatedRecallPayload() implements CustomPacketPayload {
    public static final AnimatedRecallPayload INSTANCE = new AnimatedRecallPayload();

    public static final Type<AnimatedRecallPayload> TYPE =
            new Type<>(SpectralEnchantments.id("animated_recall"));

    /**
     * The unit codec writes zero bytes, and any instance encodes the same way because the record
     * has no fields.
     */
    public static final StreamCodec<ByteBuf, AnimatedRecallPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
