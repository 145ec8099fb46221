/*
 * Mod entry point: the static block queues three condition codecs, then the constructor registers
 * configs, attaches every deferred register to the mod bus, and adds mod-bus listeners for entity
 * attributes, networking, the built-in loot pack and common setup. It then puts each feature's
 * handler class on the game event bus and runs the compat hooks. Registers must be attached here,
 * during construction, because their entries are only created when registry events fire later.
 */
package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.animated.AnimatedManager;
import com.talreria.spectralenchantments.boots.HighJump;
import com.talreria.spectralenchantments.boots.Springy;
import com.talreria.spectralenchantments.catapult.Catapulting;
import com.talreria.spectralenchantments.compat.ArsNouveauCompat;
import com.talreria.spectralenchantments.compat.BetterCombatCompat;
import com.talreria.spectralenchantments.compat.SableCompat;
import com.talreria.spectralenchantments.curse.Curses;
import com.talreria.spectralenchantments.curse.Haunting;
import com.talreria.spectralenchantments.curse.PossessedWeaponEntity;
import com.talreria.spectralenchantments.doppelganger.Doppelganger;
import com.talreria.spectralenchantments.explosive.ExplosiveBolts;
import com.talreria.spectralenchantments.index.EnchantingIndexItem;
import com.talreria.spectralenchantments.index.IndexLectern;
import com.talreria.spectralenchantments.network.ModNetwork;
import com.talreria.spectralenchantments.spectral.WeaponStrike;
import com.talreria.spectralenchantments.study.EnchantmentStudy;
import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod("spectral_enchantments")
public final class SpectralEnchantments {
	public static final String MOD_ID = "spectral_enchantments";

	private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
			DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, MOD_ID);

	static {
		// The static block runs when the class loads, before the constructor, so these codecs are
		// queued before CONDITION_CODECS is attached to the bus; the suppliers defer reading CODEC
		// until registration.
		CONDITION_CODECS.register("enchantment_enabled", () -> EnchantmentEnabledCondition.CODEC);
		CONDITION_CODECS.register("enchantment_treasure_only", () -> EnchantmentTreasureOnlyCondition.CODEC);
		CONDITION_CODECS.register("feature_enabled", () -> FeatureEnabledCondition.CODEC);
	}

	public SpectralEnchantments(IEventBus modBus, ModContainer container) {
		// SERVER-type config is loaded per world rather than at game start.
		container.registerConfig(ModConfig.Type.COMMON, SpectralConfig.COMMON_SPEC, SpectralConfig.COMMON_FILE);
		container.registerConfig(ModConfig.Type.SERVER, SpectralConfig.SERVER_SPEC, SpectralConfig.SERVER_FILE);

		// Without this attachment the register's entries are never created, and any holder's get()
		// fails.
		CONDITION_CODECS.register(modBus);
		ModEntities.ENTITY_TYPES.register(modBus);
		ModItems.ITEMS.register(modBus);
		ModComponents.COMPONENTS.register(modBus);
		ModEffects.EFFECTS.register(modBus);
		ModAttachments.ATTACHMENT_TYPES.register(modBus);
		ModCreativeTabs.TABS.register(modBus);

		// Each living entity type needs an attribute map registered through this event before one
		// can be spawned; the entity types already exist when it fires, so get() is valid.
		modBus.addListener((EntityAttributeCreationEvent event) -> {
			event.put(ModEntities.POSSESSED_WEAPON.get(), PossessedWeaponEntity.createAttributes().build());
			event.put(ModEntities.DOPPELGANGER.get(), LivingEntity.createLivingAttributes().build());
			event.put(ModEntities.HAUNTING_GHOST.get(), LivingEntity.createLivingAttributes().build());
		});

		modBus.addListener(ModNetwork::register);

		// Registers the built-in loot data pack.
		modBus.addListener(SpectralEnchantments::addPacks);

		// enqueueWork defers the call to the main thread after parallel setup, so it does not run
		// on a setup worker thread.
		modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(
				() -> EnchantingIndexItem.registerCauldronWashing(ModItems.ENCHANTING_INDEX.get())));

		// Passing a Class registers only its static @SubscribeEvent methods.
		NeoForge.EVENT_BUS.register(CommonEvents.class);
		NeoForge.EVENT_BUS.register(FarMiner.class);
		NeoForge.EVENT_BUS.register(Gather.class);
		NeoForge.EVENT_BUS.register(BranchFinding.class);
		NeoForge.EVENT_BUS.register(WeaponStrike.class);
		NeoForge.EVENT_BUS.register(AnimatedManager.class);
		NeoForge.EVENT_BUS.register(Catapulting.class);
		NeoForge.EVENT_BUS.register(ExplosiveBolts.class);
		NeoForge.EVENT_BUS.register(Doppelganger.class);
		NeoForge.EVENT_BUS.register(Curses.class);
		NeoForge.EVENT_BUS.register(Haunting.class);
		NeoForge.EVENT_BUS.register(HighJump.class);
		NeoForge.EVENT_BUS.register(Springy.class);
		NeoForge.EVENT_BUS.register(EnchantmentStudy.class);
		NeoForge.EVENT_BUS.register(IndexLectern.class);

		// Cached Better Combat lookups are dropped whenever tags reload.
		NeoForge.EVENT_BUS.addListener((TagsUpdatedEvent event) -> BetterCombatCompat.clearCache());

		ArsNouveauCompat.register();
		SableCompat.register();
	}

	private static void addPacks(AddPackFindersEvent event) {
		// TOP places the pack above other data packs so its files win on conflicts; false leaves
		// it not forced always-active.
		event.addPackFinders(id("datapacks/loot"), PackType.SERVER_DATA,
				Component.translatable("pack.spectral_enchantments.loot"), PackSource.BUILT_IN, false,
				Pack.Position.TOP);
	}

	/**
	 * For example id("disabled") yields spectral_enchantments:disabled; a path with invalid
	 * characters makes fromNamespaceAndPath throw.
	 */
	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
	}
}
