package com.talreria.spectralenchantments.explosive;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;

/**
 * Explosive Bolts handling: lets the crossbow draw tagged ammunition and swaps each arrow it fires
 * for the projectile that ammunition calls for.
 */
public final class ExplosiveBolts {
	public static final TagKey<Item> FIRE_CHARGE = tag("fire_charge");
	public static final TagKey<Item> BLAZE_SPRAY = tag("blaze_spray");
	public static final TagKey<Item> GHAST_FIREBALL = tag("ghast_fireball");
	public static final TagKey<Item> WATER_BURST = tag("water_burst");
	public static final TagKey<Item> THROWN_POTION = tag("thrown_potion");

	/**
	 * What a piece of ammunition does once it leaves the crossbow.
	 */
	public enum Behavior {
		/** Fired as a small fireball */
		FIRE_CHARGE,
		/** Fired as a BlazeBolt that sprays fire where it lands */
		BLAZE_SPRAY,
		/** Fired as a large fireball with the configured explosion power */
		GHAST_FIREBALL,
		/** Fired as a WaterBolt that douses fire, extinguishes and rehydrates entities, and hurts water-sensitive ones */
		WATER_BURST,
		/** Fired as a thrown potion of the loaded stack */
		THROWN_POTION
	}

	private ExplosiveBolts() {
	}

	private static TagKey<Item> tag(String name) {
		return TagKey.create(Registries.ITEM, SpectralEnchantments.id("explosive_ammunition/" + name));
	}

	public static boolean has(Level level, ItemStack crossbow) {
		return ModEnchantments.has(level, ModEnchantments.EXPLOSIVE_BOLTS, crossbow);
	}

	/**
	 * What this stack does in an Explosive Bolts crossbow, or {@code null} if it does nothing.
	 */
	public static @Nullable Behavior behavior(ItemStack stack) {
		// Tags are tested in this order, so a stack in several tags takes the first match;
		// anything in the fire charge tag is always FIRE_CHARGE.
		if (stack.isEmpty()) return null;
		if (stack.is(FIRE_CHARGE)) return Behavior.FIRE_CHARGE;
		if (stack.is(BLAZE_SPRAY)) return Behavior.BLAZE_SPRAY;
		if (stack.is(GHAST_FIREBALL)) return Behavior.GHAST_FIREBALL;
		// Potions count as a water burst only when they hold plain water
		if (stack.is(WATER_BURST)) {
			// Any non-potion item in the water burst tag qualifies, whatever its contents.
			if (!stack.is(Items.POTION)) return Behavior.WATER_BURST;
			// A potion without contents reads as EMPTY, which is not water, so it falls through to
			// THROWN_POTION if tagged there.
			if (stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER))
				return Behavior.WATER_BURST;
		}
		if (stack.is(THROWN_POTION)) return Behavior.THROWN_POTION;
		return null;
	}

	public static boolean isAmmo(ItemStack stack) {
		return behavior(stack) != null;
	}

	@SubscribeEvent
	public static void onGetProjectile(LivingGetProjectileEvent event) {
		LivingEntity shooter = event.getEntity();
		ItemStack crossbow = event.getProjectileWeaponItemStack();
		// Only crossbows carrying the enchantment are handled; other weapons keep normal ammo
		// selection.
		if (!(crossbow.getItem() instanceof CrossbowItem item) || !has(shooter.level(), crossbow)) return;

		// Held ammunition first
		ItemStack found = ProjectileWeaponItem.getHeldProjectile(shooter, item.getSupportedHeldProjectiles(crossbow).or(ExplosiveBolts::isAmmo));
		// Only players are searched further; other shooters rely on held ammunition alone.
		if (found.isEmpty() && shooter instanceof Player player) {
			// Otherwise the first matching stack in a player's inventory
			Predicate<ItemStack> any = item.getAllSupportedProjectiles(crossbow).or(ExplosiveBolts::isAmmo);
			Inventory inventory = player.getInventory();
			// Slots are scanned in index order, stopping at the first match.
			for (int slot = 0; slot < inventory.getContainerSize() && found.isEmpty(); slot++)
				if (any.test(inventory.getItem(slot)))
					found = inventory.getItem(slot);
		}

		// Only override the projectile when the found stack is explosive ammunition
		if (isAmmo(found))
			event.setProjectileItemStack(found);
	}

	/**
	 * Replaces a newly spawned arrow fired from an Explosive Bolts crossbow with a projectile
	 * matching its ammunition, keeping its position and velocity.
	 */
	@SubscribeEvent
	public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
		// Arrows restored from saved chunks and client-side joins stay as they are; only freshly
		// spawned server arrows convert.
		if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)) return;
		if (!(event.getEntity() instanceof AbstractArrow arrow)) return;

		// Our own bolts are arrows too; they must not be replaced again
		if (arrow instanceof BlazeBolt || arrow instanceof WaterBolt) return;

		// The ammo stack the arrow was fired with decides the replacement.
		Behavior behavior = behavior(arrow.getPickupItemStackOrigin());
		ItemStack crossbow = arrow.getWeaponItem();
		// Arrows without a crossbow weapon stack, or without explosive ammunition, stay plain
		// arrows.
		if (behavior == null || crossbow == null || !(crossbow.getItem() instanceof CrossbowItem) || !has(level, crossbow))
			return;
		// Every replacement needs a living owner; without one the arrow is kept.
		if (!(arrow.getOwner() instanceof LivingEntity owner)) return;

		// Cancelling keeps the original arrow out of the level, so only the replacement flies.
		event.setCanceled(true);
		// This spawn raises the event again. Bolts return early above, and fireballs and potions
		// are not arrows, so it does not loop.
		level.addFreshEntity(replacement(level, arrow, owner, behavior, crossbow));
	}

	private static Projectile replacement(ServerLevel level, AbstractArrow arrow, LivingEntity owner, Behavior behavior, ItemStack crossbow) {
		Vec3 velocity = arrow.getDeltaMovement();
		return switch (behavior) {
			// The fireball is built with the arrow's velocity, then placed at the arrow by
			// launched.
			case FIRE_CHARGE -> launched(new SmallFireball(level, owner, velocity), arrow);
			case BLAZE_SPRAY -> BlazeBolt.from(level, arrow, owner, crossbow);
			case GHAST_FIREBALL -> launched(new LargeFireball(level, owner, velocity, SpectralConfig.EXPLOSIVE_BOLTS.ghastPower()), arrow);
			case WATER_BURST -> WaterBolt.from(level, arrow, owner, crossbow);
			case THROWN_POTION -> {
				// The thrown potion carries a single copy of the fired stack
				ThrownPotion potion = new ThrownPotion(level, owner);
				potion.setItem(arrow.getPickupItemStackOrigin().copyWithCount(1));
				potion.setPos(arrow.getX(), arrow.getY(), arrow.getZ());
				potion.setDeltaMovement(velocity);
				yield potion;
			}
		};
	}

	/**
	 * Puts the fireball where the arrow was, with the arrow's exact motion, overriding what the
	 * constructor set.
	 */
	private static AbstractHurtingProjectile launched(AbstractHurtingProjectile fireball, AbstractArrow arrow) {
		fireball.setPos(arrow.getX(), arrow.getY(), arrow.getZ());
		fireball.setDeltaMovement(arrow.getDeltaMovement());
		return fireball;
	}
}
