/*
 * Checks how WeaponProfile.of turns a stack and a second factor, which scales the interval, into
 * base damage, attack interval and opening attack style, for vanilla weapons, a non-melee fallback
 * and a sword carrying hand-built attribute modifiers.
 */
package com.talreria.spectralenchantments.spectral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WeaponProfileTest {
	@Test
	void profileReadsDamagePaceAndSwingOffTheWeapon(@TempDir Path dir) {
		Launcher.start(dir, Dist.CLIENT);
		WeaponProfile sword = WeaponProfile.of(new ItemStack(Items.DIAMOND_SWORD), 1.0);
		assertEquals(7.0F, sword.baseDamage(), "1 and the sword's 6");
		// 20 / 1.6 is 12.5, which ends up as 13.
		assertEquals(13, sword.intervalTicks(), "20 ticks over its speed of 1.6");
		assertEquals(AttackStyle.SLASH_H, sword.step(0).style());
		// Factor 2.0 gives 25, which is 12.5 × 2; scaling the rounded 13 would give 26, so the
		// factor applies before rounding.
		assertEquals(25, WeaponProfile.of(new ItemStack(Items.DIAMOND_SWORD), 2.0).intervalTicks());
		assertEquals(AttackStyle.STAB, WeaponProfile.of(new ItemStack(Items.TRIDENT), 1.0).step(0).style());
		assertEquals(AttackStyle.SLASH_V, WeaponProfile.of(new ItemStack(Items.DIAMOND_AXE), 1.0).step(0).style());

		WeaponProfile rod = WeaponProfile.of(new ItemStack(Items.FISHING_ROD), 2.0);
		assertFalse(rod.full(), "not a melee weapon");
		assertEquals(WeaponProfile.WEAK_DAMAGE, rod.baseDamage());
		// With factor 2.0 the rod still gets exactly WEAK_INTERVAL_TICKS, so the factor leaves the
		// weak fallback's interval unscaled.
		assertEquals(WeaponProfile.WEAK_INTERVAL_TICKS, rod.intervalTicks());

		ItemStack odd = new ItemStack(Items.DIAMOND_SWORD);
		// Setting this component replaces the sword's default modifiers, so its own +6 damage no
		// longer counts, as the expected 10.8 shows.
		odd.set(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
				entry(Attributes.ATTACK_DAMAGE, 5.0, AttributeModifier.Operation.ADD_VALUE, EquipmentSlot.MAINHAND),
				entry(Attributes.ATTACK_DAMAGE, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, EquipmentSlot.MAINHAND),
				entry(Attributes.ATTACK_DAMAGE, 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, EquipmentSlot.MAINHAND),
				entry(Attributes.ATTACK_DAMAGE, 50.0, AttributeModifier.Operation.ADD_VALUE, EquipmentSlot.OFFHAND),
				entry(Attributes.ATTACK_SPEED, 96.0, AttributeModifier.Operation.ADD_VALUE, EquipmentSlot.MAINHAND))));
		WeaponProfile profile = WeaponProfile.of(odd, 1.0);
		assertEquals(10.8F, profile.baseDamage(), 1.0E-4F, "(1 + 5) x 1.5 x 1.2, the off hand's not counted");
		// Attack speed here is the base 4 plus 96, i.e. 100, which would mean 20 / 100 = 0.2 ticks
		// before the floor.
		assertEquals(4, profile.intervalTicks(), "never faster than every 4 ticks");
	}

	private static ItemAttributeModifiers.Entry entry(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation,
			EquipmentSlot slot) {
		// Ids are built from the amount, such as minecraft:test0.5, so they stay distinct only
		// while no two entries share an amount, as none here do.
		return new ItemAttributeModifiers.Entry(attribute, new AttributeModifier(ResourceLocation.withDefaultNamespace("test" + amount), amount, operation), slot);
	}
}
