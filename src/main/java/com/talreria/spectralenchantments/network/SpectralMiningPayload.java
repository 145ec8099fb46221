/*
 * Carries a player's Broad Breaker mining state to clients, where ModNetwork hands it to
 * SpectralSessions.handleRemote. start describes an active session with an origin block, face,
 * extra positions, tool and per-tick progress, and end carries only the id and whether the block
 * broke. The hand-written codec sends just the id and two flags for an end and the full body for a
 * start. read rejects extra counts that write never produces.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.config.BroadBreakerConfig;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

public record SpectralMiningPayload(int entityId, boolean active, boolean broken, BlockPos origin, Direction face,
		List<BlockPos> extras, ItemStack tool, float progressPerTick) implements CustomPacketPayload {

	public static final Type<SpectralMiningPayload> TYPE =
			new Type<>(SpectralEnchantments.id("spectral_mining"));

	public static final StreamCodec<RegistryFriendlyByteBuf, SpectralMiningPayload> STREAM_CODEC =
			StreamCodec.ofMember(SpectralMiningPayload::write, SpectralMiningPayload::read);

	public static SpectralMiningPayload start(int entityId, BlockPos origin, Direction face, List<BlockPos> extras,
			ItemStack tool, float progressPerTick) {
		return new SpectralMiningPayload(entityId, true, false, origin, face, extras, tool, progressPerTick);
	}

	public static SpectralMiningPayload end(int entityId, boolean broken) {
		// These fillers are never written, and read rebuilds an inactive payload with the same
		// values.
		return new SpectralMiningPayload(entityId, false, broken, BlockPos.ZERO, Direction.UP, List.of(),
				ItemStack.EMPTY, 0F);
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeBoolean(active);
		buf.writeBoolean(broken);
		if (!active) {
			return;
		}
		buf.writeBlockPos(origin);
		buf.writeEnum(face);
		// at most 224 extra positions are sent; the reader rejects more
		int count = Math.min(extras.size(), BroadBreakerConfig.MAX_EXTRAS);
		buf.writeVarInt(count);
		for (int i = 0; i < count; i++) {
			buf.writeBlockPos(extras.get(i));
		}
		ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, tool);
		buf.writeFloat(progressPerTick);
	}

	private static SpectralMiningPayload read(RegistryFriendlyByteBuf buf) {
		int entityId = buf.readVarInt();
		boolean active = buf.readBoolean();
		boolean broken = buf.readBoolean();
		if (!active) {
			return end(entityId, broken);
		}
		BlockPos origin = buf.readBlockPos();
		Direction face = buf.readEnum(Direction.class);
		int count = buf.readVarInt();
		// This check also bounds the ArrayList capacity below, so a forged count cannot allocate a
		// huge list. The writer caps at the same MAX_EXTRAS.
		if (count < 0 || count > BroadBreakerConfig.MAX_EXTRAS) {
			// Reports a decoding failure through Netty instead of returning a partial payload. A
			// negative count can arise from a VarInt whose sign bit is set.
			throw new DecoderException("Too many Broad Breaker blocks: " + count);
		}
		List<BlockPos> extras = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			extras.add(buf.readBlockPos());
		}
		ItemStack tool = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
		// The float is read last, matching write, which sends it after the tool.
		return start(entityId, origin, face, extras, tool, buf.readFloat());
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
