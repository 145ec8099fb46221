package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.study.StudyMode;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Server → client: a player's enchantment study session state. A {@link Kind#START} carries the
 * target enchantment and a duration; the other kinds end the session, optionally with an
 * enchantment.
 */
public record StudyPayload(int playerId, StudyPayload.Kind kind, StudyMode mode, BlockPos lectern, int durationTicks,
		Optional<Holder<Enchantment>> enchantment) implements CustomPacketPayload {

	public static final Type<StudyPayload> TYPE =
			new Type<>(SpectralEnchantments.id("study"));

	/**
	 * Kind and mode travel as VarInt ordinals, so reordering or inserting constants changes what
	 * old values mean. An out-of-range ordinal throws while decoding. The enchantment is a
	 * presence flag followed by the holder.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, StudyPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, StudyPayload::playerId,
					ByteBufCodecs.idMapper(i -> Kind.values()[i], Enum::ordinal), StudyPayload::kind,
					ByteBufCodecs.idMapper(i -> StudyMode.values()[i], Enum::ordinal), StudyPayload::mode,
					BlockPos.STREAM_CODEC, StudyPayload::lectern,
					ByteBufCodecs.VAR_INT, StudyPayload::durationTicks,
					ByteBufCodecs.optional(Enchantment.STREAM_CODEC), StudyPayload::enchantment,
					StudyPayload::new
			);

	/**
	 * The ordinals are the wire values: START 0, STOP 1, SUCCESS 2, CURSED 3.
	 */
	public enum Kind {START, STOP, SUCCESS, CURSED}

	/**
	 * A start always carries its target enchantment.
	 */
	public static StudyPayload start(int playerId, StudyMode mode, BlockPos lectern, int durationTicks,
			Holder<Enchantment> target) {
		return new StudyPayload(playerId, Kind.START, mode, lectern, durationTicks, Optional.of(target));
	}

	/** Ends a session with a zero duration; {@code written} is the optional enchantment to send along. */
	public static StudyPayload end(int playerId, Kind kind, StudyMode mode, BlockPos lectern,
			Optional<Holder<Enchantment>> written) {
		return new StudyPayload(playerId, kind, mode, lectern, 0, written);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
