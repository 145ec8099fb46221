package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.curse.PossessedWeaponEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Renders a possessed weapon as its item: it bobs and trembles while idle,
 * turns with its head, lifts into a ready pose as it engages, and falls over
 * when it dies.
 */
final class PossessedWeaponRenderer extends EntityRenderer<PossessedWeaponEntity> {
    /** Pitch of the idle pose. */
    private static final float IDLE_PITCH = 180f;

    private final ItemRenderer itemRenderer;

    PossessedWeaponRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        this.shadowRadius = 0.2f;
    }

    @Override
    public void render(PossessedWeaponEntity weapon, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        ItemStack stack = weapon.getItem();
        if (stack.isEmpty()) {
            return;
        }
        float age = weapon.tickCount + partialTick;
        // lift blends the idle pose into the ready pose; at 1 the weapon is fully engaged.
        float lift = Mth.lerp(partialTick, weapon.engageO, weapon.engage);
        // A gentle bob, and a tremble that stills as the weapon engages.
        float bob = Mth.sin(age * 0.12f) * 0.08f;
        // A tremble of up to ±3 degrees when idle, shrinking to nothing at lift 1.
        float wobble = Mth.sin(age * 1.7f) * 3f * (1f - lift);

        WeaponPoses.Pose idle = new WeaponPoses.Pose(IDLE_PITCH, 0, 0, bob, wobble);
        // Engaged: held at a fixed pitch with half the bob and no tremble.
        WeaponPoses.Pose readied = new WeaponPoses.Pose(WeaponPoses.READY_PITCH, 0, 0, bob * 0.5f, 0f);

        WeaponPoses.Pose pose = WeaponPoses.current(weapon, partialTick,
                WeaponPoses.Pose.lerp(lift, idle, readied), readied);

        poseStack.pushPose();
        // The pivot is at half the hitbox height, so turning and falling rotate about the weapon's
        // middle.
        poseStack.translate(0, weapon.getBbHeight() / 2f, 0);
        poseStack.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(
                partialTick, weapon.yHeadRotO, weapon.yHeadRot)));
        if (weapon.deathTime > 0) {
            // Clattering to the ground.
            float fall = Math.min(1f, (weapon.deathTime + partialTick - 1f) / 20f * 1.6f);
            poseStack.translate(0, -0.4f * fall, 0);
            poseStack.mulPose(Axis.ZP.rotationDegrees(90f * Mth.sqrt(fall)));
        }
        WeaponPoses.applyGrip(poseStack, pose);
        WeaponPoses.applyTool(poseStack);

        // The red hurt overlay while hurt or dying.
        int overlay = OverlayTexture.pack(OverlayTexture.u(0f), OverlayTexture.v(
                weapon.hurtTime > 0 || weapon.deathTime > 0));
        // The entity id seeds the item render, so a given weapon renders consistently from frame
        // to frame.
        itemRenderer.renderStatic(stack, ItemDisplayContext.NONE, packedLight, overlay,
                poseStack, buffers, weapon.level(), weapon.getId());
        poseStack.popPose();

        // Called after the pop, so the name tag is not posed or tipped over with the item.
        super.render(weapon, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(PossessedWeaponEntity weapon) {
        // The block atlas, since the item renderer binds the item's own textures.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
