package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.animated.AnimatedWeaponEntity;
import com.talreria.spectralenchantments.catapult.CatapultedItem;
import com.talreria.spectralenchantments.catapult.CatapultedWeapon;
import com.talreria.spectralenchantments.curse.HauntingGhostEntity;
import com.talreria.spectralenchantments.curse.PossessedWeaponEntity;
import com.talreria.spectralenchantments.doppelganger.DoppelgangerEntity;
import com.talreria.spectralenchantments.explosive.BlazeBolt;
import com.talreria.spectralenchantments.explosive.WaterBolt;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's entity types. */
public final class ModEntities {
	private ModEntities() {
	}

	/**
	 * The .get() of each entry works only after this register is attached to the mod bus, which
	 * the mod constructor does. Ids are the constant names in lower case.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, SpectralEnchantments.MOD_ID);

	/**
	 * A flying weapon. It stays saveable, since a thrown one is saved; it is tracked as far as
	 * the largest recall distance (256 blocks) and sent every tick, easing in over 3 steps itself.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<AnimatedWeaponEntity>> ANIMATED_WEAPON = register("animated_weapon",
			EntityType.Builder.<AnimatedWeaponEntity>of(AnimatedWeaponEntity::new, MobCategory.MISC)
					.sized(0.5F, 0.5F).clientTrackingRange(16).updateInterval(1));

	/** A melee weapon fired from a Catapulting bow. */
	public static final DeferredHolder<EntityType<?>, EntityType<CatapultedWeapon>> CATAPULTED_WEAPON = register("catapulted_weapon",
			EntityType.Builder.<CatapultedWeapon>of(CatapultedWeapon::new, MobCategory.MISC)
					.sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));

	/** Any other stack fired from a Catapulting bow. */
	public static final DeferredHolder<EntityType<?>, EntityType<CatapultedItem>> CATAPULTED_ITEM = register("catapulted_item",
			EntityType.Builder.<CatapultedItem>of(CatapultedItem::new, MobCategory.MISC)
					.sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10));

	/** Not fire-immune, so the bolt burns itself and sets alight what it hits. */
	public static final DeferredHolder<EntityType<?>, EntityType<BlazeBolt>> BLAZE_BOLT = register("blaze_bolt",
			EntityType.Builder.<BlazeBolt>of(BlazeBolt::new, MobCategory.MISC)
					.sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));

	public static final DeferredHolder<EntityType<?>, EntityType<WaterBolt>> WATER_BOLT = register("water_bolt",
			EntityType.Builder.<WaterBolt>of(WaterBolt::new, MobCategory.MISC)
					.sized(0.5F, 0.5F).clientTrackingRange(4).updateInterval(20));

	/** About 0.9 tall, matching the entity's own half height of 0.45. */
	public static final DeferredHolder<EntityType<?>, EntityType<PossessedWeaponEntity>> POSSESSED_WEAPON = register("possessed_weapon",
			EntityType.Builder.<PossessedWeaponEntity>of(PossessedWeaponEntity::new, MobCategory.MONSTER)
					.sized(0.5F, 0.9F));

	/** Player-sized, with a player's eye height. */
	public static final DeferredHolder<EntityType<?>, EntityType<DoppelgangerEntity>> DOPPELGANGER = register("doppelganger",
			EntityType.Builder.<DoppelgangerEntity>of(DoppelgangerEntity::new, MobCategory.MISC)
					.sized(0.6F, 1.8F).eyeHeight(1.62F));

	/** Player-sized; Haunting reads these dimensions for the ghost's sight lines. */
	public static final DeferredHolder<EntityType<?>, EntityType<HauntingGhostEntity>> HAUNTING_GHOST = register("haunting_ghost",
			EntityType.Builder.<HauntingGhostEntity>of(HauntingGhostEntity::new, MobCategory.MISC)
					.sized(0.6F, 1.8F).eyeHeight(1.62F));

	private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder) {
		return ENTITY_TYPES.register(name, () -> builder.build(name));
	}
}
