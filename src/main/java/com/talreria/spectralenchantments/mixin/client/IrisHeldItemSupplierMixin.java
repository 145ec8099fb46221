package com.talreria.spectralenchantments.mixin.client;

import com.talreria.spectralenchantments.client.AlarmingClient;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Adds the Alarming held-item light to Iris's held-item lighting. Iris is
 * optional, so the target is pseudo and neither injection is required.
 * The light level is the brighter of Iris's and the Alarming one; the Alarming
 * color replaces Iris's whenever the Alarming light is on.
 */
@Pseudo
@Mixin(targets = "net.irisshaders.iris.uniforms.IdMapUniforms$HeldItemSupplier")
public abstract class IrisHeldItemSupplierMixin {
	/**
	 * Both methods read Iris's light level. require = 0 skips the injection quietly when Iris or
	 * the method is absent.
	 */
	@ModifyExpressionValue(
			method = {"update", "applyOldHandLighting"},
			at = @At(value = "INVOKE", target = "Lnet/irisshaders/iris/api/v0/item/IrisItemLightProvider;getLightEmission(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)I"),
			require = 0
	)
	private int spectral_enchantments$alarmingLight(int light, @Local ItemStack stack) {
		// The brighter value wins. For example, Iris 7 and Alarming 12 give 12, while Iris 14 and
		// Alarming 12 keep 14.
		return Math.max(light, AlarmingClient.heldLight(stack));
	}

	@ModifyExpressionValue(
			method = "update",
			at = @At(value = "INVOKE", target = "Lnet/irisshaders/iris/api/v0/item/IrisItemLightProvider;getLightColor(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/item/ItemStack;)Lorg/joml/Vector3f;"),
			require = 0
	)
	private Vector3f spectral_enchantments$alarmingLightColor(Vector3f color, @Local ItemStack stack) {
		// The color is swapped only while the Alarming light is above zero. Otherwise Iris's own
		// color stays.
		return AlarmingClient.heldLight(stack) > 0 ? AlarmingClient.heldLightColor() : color;
	}
}
