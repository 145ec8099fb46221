package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.index.EnchantingIndex;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/**
 * Client → server: rename the shelved copies of one book the Enchanting Index lists. The server
 * names the copies of {@link #book} still at {@link #locations} {@link #name} (at most 50
 * characters), or clears their name when it is empty.
 */
public record EnchantingIndexRenamePayload(List<EnchantingIndex.Location> locations, ItemStack book,
		String name) implements CustomPacketPayload {

	public static final Type<EnchantingIndexRenamePayload> TYPE =
			new Type<>(SpectralEnchantments.id("enchanting_index_rename"));

	/**
	 * The name codec fails encoding or decoding for names over 50 characters, so rename never sees
	 * a longer one. ItemStack.STREAM_CODEC does not accept an empty stack for the book.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, EnchantingIndexRenamePayload> STREAM_CODEC =
			StreamCodec.composite(
					EnchantingIndex.Location.STREAM_CODEC.apply(ByteBufCodecs.list()),
					EnchantingIndexRenamePayload::locations,
					ItemStack.STREAM_CODEC, EnchantingIndexRenamePayload::book,
					ByteBufCodecs.stringUtf8(50), EnchantingIndexRenamePayload::name,
					EnchantingIndexRenamePayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
