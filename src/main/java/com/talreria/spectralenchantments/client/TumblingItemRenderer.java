package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.catapult.CatapultedItem;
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
 * Draws a {@link CatapultedItem} as its item, tumbling end over end along its heading.
 */
final class TumblingItemRenderer extends EntityRenderer<CatapultedItem> {
    /** Degrees turned per tick: a full turn every half second. */
    private static final float TUMBLE_SPEED = 36.0F;

    private final ItemRenderer itemRenderer;

    TumblingItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(CatapultedItem item, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        ItemStack stack = item.getItem();
        if (stack.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        // The model's x axis along the heading, as for arrows; the tumble then turns the top
        // forward about the horizontal axis across the flight.
        poseStack.mulPose(Axis.YP.rotationDegrees(item.getViewYRot(partialTick) - 90.0F));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-(item.tickCount + partialTick) * TUMBLE_SPEED));
        this.itemRenderer.renderStatic(stack, ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY,
                poseStack, buffers, item.level(), item.getId());
        poseStack.popPose();
        super.render(item, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(CatapultedItem item) {
        // Item models draw from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
