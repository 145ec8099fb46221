/*
 * Sends a High Jump power from client to server, where ModNetwork passes it with the sending
 * ServerPlayer to HighJump.handle.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: a High Jump with the given power, handled by the server. */
public record HighJumpPayload(float power) implements CustomPacketPayload {

	public static final Type<HighJumpPayload> TYPE =
			new Type<>(SpectralEnchantments.id("high_jump"));

	/**
	 * The whole payload is one float mapped to and from the record: four bytes on the wire, with
	 * no range check in this codec.
	 */
	public static final StreamCodec<ByteBuf, HighJumpPayload> STREAM_CODEC =
			ByteBufCodecs.FLOAT.map(HighJumpPayload::new, HighJumpPayload::power);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
