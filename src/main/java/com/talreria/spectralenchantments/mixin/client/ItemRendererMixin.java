/*
 * Wraps the vanilla item render call and picks one of two paths for each call: the alarmed path,
 * which is handed the original operation so it can still run the real draw, or the unchanged draw.
 */
package com.talreria.spectralenchantments.mixin.client;

import com.talreria.spectralenchantments.client.AlarmingClient;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Hands every item draw of an alarmed stack to {@link AlarmingClient#render}, which glows and
 * shakes it around the original draw.
 */
@Mixin(ItemRenderer.class)
public abstract class ItemRendererMixin {
	/**
	 * WrapMethod replaces the whole render body with this method, and original stands for that
	 * body, so a path that never calls it draws nothing.
	 */
	@WrapMethod(method = "render")
	private void spectral_enchantments$alarming(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
			MultiBufferSource buffers, int light, int overlay, BakedModel model, Operation<Void> original) {
		if (AlarmingClient.alarmed(stack)) {
			// The Operation is passed along rather than called here, so AlarmingClient.render
			// decides when the real draw runs.
			AlarmingClient.render(stack, context, leftHand, pose, buffers, light, overlay, model, original);
		} else {
			// Every argument goes through unchanged, so stacks that are not alarmed render as they
			// would without the wrapper.
			original.call(stack, context, leftHand, pose, buffers, light, overlay, model);
		}
	}
}
