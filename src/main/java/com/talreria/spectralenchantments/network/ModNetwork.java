/*
 * Registers the mod's five server-to-client and five client-to-server payloads with NeoForge under
 * one protocol version, pairing each type with its stream codec and a handler. Server-to-client
 * handlers forward to client classes only when the running distribution is a client.
 * Client-to-server handlers forward only when the sender is a ServerPlayer and pass that player
 * along. register must be given the RegisterPayloadHandlersEvent, and the helper classes it calls
 * do the actual work.
 */
package com.talreria.spectralenchantments.network;

import com.talreria.spectralenchantments.FarMiner;
import com.talreria.spectralenchantments.animated.AnimatedManager;
import com.talreria.spectralenchantments.boots.HighJump;
import com.talreria.spectralenchantments.client.BranchFindingClient;
import com.talreria.spectralenchantments.client.EnchantingIndexClient;
import com.talreria.spectralenchantments.client.FarMinerClient;
import com.talreria.spectralenchantments.client.SpectralSessions;
import com.talreria.spectralenchantments.client.StudyClient;
import com.talreria.spectralenchantments.index.EnchantingIndex;
import com.talreria.spectralenchantments.study.EnchantmentStudy;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers all of the mod's network payloads.
 */
public final class ModNetwork {
	/**
	 * The private constructor leaves the class as a holder for the static register method.
	 */
	private ModNetwork() {
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// Both sides register under this version string, so changing it, or any codec layout,
		// requires client and server to be updated together.
		final PayloadRegistrar registrar = event.registrar("1");

		// server → client
		registrar.playToClient(SpectralMiningPayload.TYPE, SpectralMiningPayload.STREAM_CODEC,
				(payload, context) -> {
					// This check skips the call on a dedicated server, so client code runs only in
					// a client distribution.
					if (FMLEnvironment.dist.isClient()) {
						SpectralSessions.handleRemote(payload);
					}
				}
		);
		registrar.playToClient(FarMineStatePayload.TYPE, FarMineStatePayload.STREAM_CODEC,
				(payload, context) -> {
					if (FMLEnvironment.dist.isClient()) {
						FarMinerClient.handleState(payload);
					}
				}
		);
		registrar.playToClient(BranchFindingPayload.TYPE, BranchFindingPayload.STREAM_CODEC,
				(payload, context) -> {
					if (FMLEnvironment.dist.isClient()) {
						BranchFindingClient.handle(payload);
					}
				}
		);
		registrar.playToClient(StudyPayload.TYPE, StudyPayload.STREAM_CODEC,
				(payload, context) -> {
					if (FMLEnvironment.dist.isClient()) {
						StudyClient.handle(payload);
					}
				}
		);
		registrar.playToClient(EnchantingIndexPayload.TYPE, EnchantingIndexPayload.STREAM_CODEC,
				(payload, context) -> {
					if (FMLEnvironment.dist.isClient()) {
						EnchantingIndexClient.handle(payload);
					}
				}
		);

		// client → server
		registrar.playToServer(FarMinePayload.TYPE, FarMinePayload.STREAM_CODEC,
				(payload, context) -> {
					// The instanceof check both filters and casts, so a packet whose sender is not
					// a ServerPlayer is ignored.
					if (context.player() instanceof ServerPlayer serverPlayer) {
						FarMiner.handle(serverPlayer, payload);
					}
				}
		);
		registrar.playToServer(StudyReleasePayload.TYPE, StudyReleasePayload.STREAM_CODEC,
				(payload, context) -> {
					if (context.player() instanceof ServerPlayer serverPlayer) {
						EnchantmentStudy.release(serverPlayer);
					}
				}
		);
		registrar.playToServer(HighJumpPayload.TYPE, HighJumpPayload.STREAM_CODEC,
				(payload, context) -> {
					if (context.player() instanceof ServerPlayer serverPlayer) {
						HighJump.handle(serverPlayer, payload);
					}
				}
		);
		registrar.playToServer(AnimatedRecallPayload.TYPE, AnimatedRecallPayload.STREAM_CODEC,
				(payload, context) -> {
					if (context.player() instanceof ServerPlayer serverPlayer) {
						AnimatedManager.recallFromHand(serverPlayer);
					}
				}
		);
		registrar.playToServer(EnchantingIndexRenamePayload.TYPE, EnchantingIndexRenamePayload.STREAM_CODEC,
				(payload, context) -> {
					if (context.player() instanceof ServerPlayer serverPlayer) {
						// The only limit applied before this call is the codec's 50-character cap
						// on the name; the locations and the book are passed through unchanged.
						EnchantingIndex.rename(serverPlayer, payload.locations(), payload.book(), payload.name());
					}
				}
		);
	}
}
