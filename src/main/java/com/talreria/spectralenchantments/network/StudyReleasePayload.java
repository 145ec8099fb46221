/*
 * A client-to-server request that carries no data. When it arrives, ModNetwork calls
 * EnchantmentStudy.release for the sending ServerPlayer.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: asks the server to release the player's study session. */
public record StudyReleasePayload() implements CustomPacketPayload {
	/**
	 * This is the single value the unit codec decodes to; because the record has no fields, it
	 * equals any other instance.
	 */
	public static final StudyReleasePayload INSTANCE = new StudyReleasePayload();

	public static final Type<StudyReleasePayload> TYPE = new Type<>(SpectralEnchantments.id("study_release"));

	/**
	 * The unit codec writes nothing, and every decode returns the shared INSTANCE.
	 */
	public static final StreamCodec<ByteBuf, StudyReleasePayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
