package com.talreria.spectralenchantments;

import com.mojang.serialization.Codec;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Data the mod attaches to entities. */
public final class ModAttachments {
	private ModAttachments() {
	}

	/**
	 * STUDY_SEED works only after this register is attached to the mod bus, which the mod
	 * constructor does.
	 */
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, SpectralEnchantments.MOD_ID);

	/**
	 * A player's seed for the next study ritual; 0 means none yet. Saved and kept through death,
	 * so neither relogging nor dying rerolls an unfinished ritual.
	 */
	public static final DeferredHolder<AttachmentType<?>, AttachmentType<Integer>> STUDY_SEED = ATTACHMENT_TYPES.register("study_seed",
			() -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build());
}
