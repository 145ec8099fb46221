package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.animated.Animated;
import com.talreria.spectralenchantments.animated.AnimatedWeaponEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The client's answer to {@link AnimatedWeaponEntity}. The entity is data; this draws
 * it - an item model, posed and spun, wherever the entity was replicated.
 */
final class AnimatedWeaponRenderer extends EntityRenderer<AnimatedWeaponEntity> {
    /** Pitch of an idle weapon. */
    private static final float IDLE_PITCH = 180.0F;
    /** Pitch of a weapon on its way back. */
    private static final float RETURN_PITCH = 90.0F;
    /** Size of a block-model weapon. */
    private static final float BLOCK_SCALE = 0.45F;
    /** How far in front of the owner a first-person companion sits. */
    private static final double FIRST_PERSON_FORWARD = 0.75;

    private final ItemRenderer itemRenderer;

    AnimatedWeaponRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.getItemRenderer();
        // No shadow for a floating weapon.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(AnimatedWeaponEntity weapon, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        ItemStack stack = weapon.getItem();
        if (stack.isEmpty()) {
            return;
        }
        boolean block = stack.getItem() instanceof BlockItem;
        // A companion that is returning is drawn like any other weapon, using the return pitch.
        boolean companion = weapon.isCompanion() && !weapon.isReturning();
        float age = weapon.tickCount + partialTick;
        float engage = Mth.lerp(partialTick, weapon.engageO, weapon.engage);
        // A gentle bob: full for the companion, scaled by engagement otherwise.
        float bob = Mth.sin(age * 0.08F) * 0.06F * (companion ? 1.0F : engage);
        WeaponPoses.Pose idle;
        if (companion) {
            float tilt = Mth.lerp(partialTick, weapon.tiltO, weapon.tilt);
            idle = new WeaponPoses.Pose(block ? 0.0F : tilt, 0.0F, 0.0F, 0.0F, 0.0F);
        } else {
            idle = new WeaponPoses.Pose(weapon.isReturning() ? RETURN_PITCH : IDLE_PITCH, 0.0F, 0.0F, bob, 0.0F);
        }
        // Ready: a forward lean of the tip, flat for blocks.
        WeaponPoses.Pose ready = new WeaponPoses.Pose(block ? 0.0F : WeaponPoses.READY_PITCH, 0.0F, 0.0F, bob * 0.5F, 0.0F);
        // Idle blends toward ready by engagement: 0 gives idle, 1 gives ready.
        WeaponPoses.Pose pose = WeaponPoses.current(weapon, partialTick,
                WeaponPoses.Pose.lerp(engage, idle, ready), ready);

        poseStack.pushPose();
        // An owned companion blends from its rest anchor beside the owner toward its
        // own position and yaw as it engages. Any other weapon keeps its own yaw.
        float yaw = weapon.getViewYRot(partialTick);
        Player owner = companion ? weapon.getOwner() : null;
        if (owner != null) {
            Vec3 entityPos = weapon.getPosition(partialTick);
            float restYaw;
            Vec3 rest;
            if (owner == Minecraft.getInstance().player
                    && Minecraft.getInstance().options.getCameraType().isFirstPerson()) {
                // First person: the camera stands in for the head; anchor in front of it.
                restYaw = owner.getViewYRot(partialTick);
                // The camera position minus the eye height gives a feet-level point, so the anchor
                // follows the camera rather than the body.
                Vec3 cameraFeet = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition()
                        .subtract(0.0, owner.getEyeHeight(), 0.0);
                rest = Animated.restAnchor(owner, cameraFeet, restYaw,
                        FIRST_PERSON_FORWARD, Mth.lerp(partialTick, weapon.tuckO, weapon.tuck));
            } else {
                restYaw = Mth.rotLerp(partialTick, owner.yBodyRotO, owner.yBodyRot);
                rest = Animated.restAnchor(owner, partialTick,
                        Mth.lerp(partialTick, weapon.tuckO, weapon.tuck));
            }
            // The pose stack starts at the entity's own position, so only the offset is
            // translated. At engage 0 the weapon sits at the rest anchor plus bob, and at 1 at its
            // own position.
            Vec3 pos = rest.add(0.0, bob, 0.0).lerp(entityPos, engage);
            poseStack.translate(pos.x - entityPos.x, pos.y - entityPos.y, pos.z - entityPos.z);
            // rotLerp blends along the shorter arc, so a crossing at ±180° does not spin the
            // weapon.
            yaw = Mth.rotLerp(engage, restYaw, yaw);
        }
        // Entity yaw and a +Y rotation turn opposite ways, hence the negation.
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        WeaponPoses.applyGrip(poseStack, pose);
        if (block) {
            // Blocks spin slowly in place, scaled down.
            poseStack.mulPose(Axis.YP.rotationDegrees(age * 2.0F));
            poseStack.scale(BLOCK_SCALE, BLOCK_SCALE, BLOCK_SCALE);
        } else {
            WeaponPoses.applyTool(poseStack);
        }

        this.itemRenderer.renderStatic(stack, ItemDisplayContext.NONE, packedLight, OverlayTexture.NO_OVERLAY,
                poseStack, buffers, weapon.level(), weapon.getId());
        poseStack.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(AnimatedWeaponEntity weapon) {
        // Item models draw from the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
