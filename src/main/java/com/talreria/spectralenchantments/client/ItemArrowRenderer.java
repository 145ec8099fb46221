package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.projectile.ItemArrow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws an {@link ItemArrow} as its item, turned like an arrow along its flight with the
 * item's tip leading.
 */
final class ItemArrowRenderer<T extends ItemArrow> extends EntityRenderer<T> {
    /** Item sprites point from the lower left to the upper right, 45 degrees above the model's x axis. */
    private static final float TIP_ANGLE = 45.0F;

    private final ItemRenderer itemRenderer;

    ItemArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(T arrow, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        ItemStack stack = arrow.getItem();
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // As for arrows: the yaw turns the model's x axis into the flight's heading and the
        // pitch tilts it up or down; the tip is then turned onto that axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(arrow.getViewYRot(partialTick) - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(arrow.getViewXRot(partialTick) - TIP_ANGLE));
        this.itemRenderer.renderStatic(stack, ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY,
                poseStack, buffers, arrow.level(), arrow.getId());
        poseStack.popPose();
        super.render(arrow, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T arrow) {
        // Item models draw from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
