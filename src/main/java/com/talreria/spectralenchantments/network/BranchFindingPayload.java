/*
 * Sends a list of block positions and a tick duration from server to client, where ModNetwork
 * hands the decoded payload to BranchFindingClient.handle only in a client distribution. The
 * composite codec encodes the list first and then the duration, reads them back in that order, and
 * rebuilds the record through its constructor.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: block positions revealed by Branch Finding, shown for {@link #durationTicks}
 * ticks.
 */
public record BranchFindingPayload(List<BlockPos> positions, int durationTicks)
		implements CustomPacketPayload {

	public static final Type<BranchFindingPayload> TYPE =
			new Type<>(SpectralEnchantments.id("branch_finding"));

	/**
	 * The list codec prefixes the positions with their count, and VAR_INT keeps a duration of 0 to
	 * 127 ticks to one byte.
	 */
	public static final StreamCodec<FriendlyByteBuf, BranchFindingPayload> STREAM_CODEC =
			StreamCodec.composite(
					BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), BranchFindingPayload::positions,
					ByteBufCodecs.VAR_INT, BranchFindingPayload::durationTicks,
					BranchFindingPayload::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
