package com.talreria.spectralenchantments.mixin.client;

import com.talreria.spectralenchantments.client.SpringyClient;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Draws a player bouncing on a Springy slime sitting, by turning on the renderer's own
 * "should sit" flag, the one a rider gets.
 */
@Mixin(targets = "net.minecraft.client.renderer.entity.LivingEntityRenderer")
public abstract class LivingEntityRendererMixin {
	/** The first boolean render stores is whether the entity sits; it sets the model's riding pose. */
	@ModifyVariable(
			method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
			at = @At("STORE"),
			ordinal = 0
	)
	private boolean spectral_enchantments$seated(boolean sit, @Local(argsOnly = true) LivingEntity entity) {
		return sit || SpringyClient.seated(entity);
	}
}
