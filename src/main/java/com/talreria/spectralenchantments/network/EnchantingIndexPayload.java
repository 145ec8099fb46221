/*
 * Sends an Enchanting Index's entries, a truncation flag and an optional dye color to the client,
 * where ModNetwork passes them to EnchantingIndexClient.handle. One composite codec covers the
 * three fields in declaration order, so the wire order and the constructor argument order must
 * stay in step.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.index.EnchantingIndex;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: the contents of an Enchanting Index. {@link #truncated} marks a shortened list;
 * {@link #dye} is an optional dye color for the index.
 */
public record EnchantingIndexPayload(List<EnchantingIndex.Entry> entries, boolean truncated,
		Optional<Integer> dye) implements CustomPacketPayload {

	public static final Type<EnchantingIndexPayload> TYPE =
			new Type<>(SpectralEnchantments.id("enchanting_index"));

	/**
	 * The optional dye is written as a presence boolean followed by the int only when present, so
	 * an empty Optional costs a single byte.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, EnchantingIndexPayload> STREAM_CODEC =
			StreamCodec.composite(
					EnchantingIndex.Entry.STREAM_CODEC.apply(ByteBufCodecs.list()),
					EnchantingIndexPayload::entries,
					ByteBufCodecs.BOOL, EnchantingIndexPayload::truncated,
					ByteBufCodecs.optional(ByteBufCodecs.INT), EnchantingIndexPayload::dye,
					EnchantingIndexPayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
