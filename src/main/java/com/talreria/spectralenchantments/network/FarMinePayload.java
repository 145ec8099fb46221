/*
 * Client-to-server far-mining input, either a start with a target block and face or a stop. write
 * and read form a hand-made codec whose layout depends on the leading flag. ModNetwork delivers
 * each decoded payload, together with the sending ServerPlayer, to FarMiner.handle.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server far-mining input: {@link #start} with the target block and face, or
 * {@link #stop}. Position and face are only written when starting.
 */
public record FarMinePayload(boolean start, BlockPos pos, Direction face)
		implements CustomPacketPayload {

	public static final Type<FarMinePayload> TYPE =
			new Type<>(SpectralEnchantments.id("far_mine"));

	public static final StreamCodec<FriendlyByteBuf, FarMinePayload> STREAM_CODEC =
			StreamCodec.ofMember(FarMinePayload::write, FarMinePayload::read);

	public static FarMinePayload start(BlockPos pos, Direction face) {
		return new FarMinePayload(true, pos, face);
	}

	public static FarMinePayload stop() {
		// The zero position and UP face are placeholders: write skips them, so they never reach
		// the server.
		return new FarMinePayload(false, BlockPos.ZERO, Direction.UP);
	}

	private void write(FriendlyByteBuf buf) {
		buf.writeBoolean(start);
		if (start) {
			buf.writeBlockPos(pos);
			buf.writeEnum(face);
		}
	}

	private static FarMinePayload read(FriendlyByteBuf buf) {
		// Java evaluates arguments left to right, so the position is read before the face, which
		// matches the order write uses.
		return buf.readBoolean() ? start(buf.readBlockPos(), buf.readEnum(Direction.class)) : stop();
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
