/*
 * Tells clients about a player's far-mining state. start carries the entity id, target block, face
 * and tool, and end carries the id, the block and whether it broke. The hand-written codec always
 * sends the id, both flags and the position, and adds the face and tool only for an active state.
 * ModNetwork passes decoded payloads to FarMinerClient.handleState in a client distribution.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

/** Server → client: a player's far-mining state. */
public record FarMineStatePayload(int entityId, boolean active, boolean broken, BlockPos pos, Direction face,
		ItemStack tool) implements CustomPacketPayload {

	public static final Type<FarMineStatePayload> TYPE =
			new Type<>(SpectralEnchantments.id("far_mine_state"));

	public static final StreamCodec<RegistryFriendlyByteBuf, FarMineStatePayload> STREAM_CODEC =
			StreamCodec.ofMember(FarMineStatePayload::write, FarMineStatePayload::read);

	public static FarMineStatePayload start(int entityId, BlockPos pos, Direction face, ItemStack tool) {
		return new FarMineStatePayload(entityId, true, false, pos, face, tool);
	}

	public static FarMineStatePayload end(int entityId, BlockPos pos, boolean broken) {
		// The face and tool are never sent for an inactive state, so read rebuilds them as UP and
		// EMPTY whatever the encoded payload held.
		return new FarMineStatePayload(entityId, false, broken, pos, Direction.UP, ItemStack.EMPTY);
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeBoolean(active);
		buf.writeBoolean(broken);
		buf.writeBlockPos(pos);
		if (active) {
			buf.writeEnum(face);
			// The optional codec also accepts an empty stack, so a start with no tool still
			// encodes.
			ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, tool);
		}
	}

	private static FarMineStatePayload read(RegistryFriendlyByteBuf buf) {
		int entityId = buf.readVarInt();
		boolean active = buf.readBoolean();
		boolean broken = buf.readBoolean();
		BlockPos pos = buf.readBlockPos();
		// Returns before reading the face and tool because write omits both when the state is
		// inactive.
		if (!active) {
			return end(entityId, pos, broken);
		}
		Direction face = buf.readEnum(Direction.class);
		ItemStack tool = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
		return start(entityId, pos, face, tool);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
