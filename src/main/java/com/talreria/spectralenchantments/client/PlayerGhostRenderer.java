package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.curse.HauntingGhostEntity;
import com.talreria.spectralenchantments.doppelganger.DoppelgangerEntity;
import com.talreria.spectralenchantments.doppelganger.PlayerGhostEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Player-shaped ghosts: a Doppelgänger's double of its owner and the
 * Haunting ghost drawn as Steve. Drawn as a translucent player model, faded
 * with the same near-camera fade as the other ghosts — plus an owner fade for
 * Doppelgänger doubles, so a double does not blot out its owner's view.
 */
final class PlayerGhostRenderer extends EntityRenderer<PlayerGhostEntity> {
    private static final float PLAYER_SCALE = 0.9375f; // vanilla player render scale
    /** Ticks over which a new ghost fades in and shrinks from a slight swell
     *  to its full size. */
    private static final float APPEAR_TICKS = 6f;

    /** A Doppelgänger double fades as its owner nears: fully visible beyond
     *  {@code OWNER_FADE_END} blocks, down to {@code OWNER_FADE_MIN} within
     *  {@code OWNER_FADE_START} blocks. */
    private static final float OWNER_FADE_START = 0.5f;
    private static final float OWNER_FADE_END = 3f;
    private static final float OWNER_FADE_MIN = 0.06f;

    /**
     * A fixed wide skin with no cape or elytra, so the Haunting ghost always takes the wide model
     * whoever owns it.
     */
    private static final PlayerSkin STEVE = new PlayerSkin(
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"),
            null, null, null, PlayerSkin.Model.WIDE, true);

    /** Eyes-only overlay for the Haunting ghost, drawn full-bright. */
    private static final ResourceLocation HAUNTING_EYES =
            SpectralEnchantments.id("textures/entity/haunting_ghost_eyes.png");

    private final PlayerModel<PlayerGhostEntity> wide;
    private final PlayerModel<PlayerGhostEntity> slim;
    private final HumanoidModel<PlayerGhostEntity> armor;
    private final HumanoidModel<PlayerGhostEntity> armorLegs;

    PlayerGhostRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.wide = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false);
        this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
        this.armor = new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR));
        this.armorLegs = new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR));
        // Ghosts cast no shadow.
        this.shadowRadius = 0;
    }

    @Override
    public void render(PlayerGhostEntity ghost, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // An invisible ghost draws nothing at all, not even the Haunting ghost's eyes.
        if (ghost.isInvisible()) {
            return;
        }
        float age = ghost.tickCount + partialTick;
        // Whether an Iris shader pack is active; it changes the tint and the
        // render type below.
        boolean shaderPack = IrisCompat.shaderPackInUse();
        float appear = Mth.clamp(age / APPEAR_TICKS, 0f, 1f);
        // A distance in blocks from the camera, which is what nearFade is given.
        double distance = Math.sqrt(entityRenderDispatcher.distanceToSqr(ghost));
        float visibility = appear * GhostItemDraw.nearFade(distance);
        // A double's visibility replaces the general one: the fainter of the camera fade and the
        // owner fade, times the double's own fade.
        if (ghost instanceof DoppelgangerEntity dopp) {
            visibility = appear * Math.min(GhostItemDraw.nearFade(distance), ownerFade(dopp, partialTick))
                    * dopp.fadeVisibility(partialTick);
        }
        // The tint follows the ghost's item; with a shader pack it is scaled
        // by the configured shader brightness.
        int tint = GhostTint.of(ghost.tintItem(), age);
        if (shaderPack) {
            tint = scale(tint, SpectralClientConfig.shaderBrightness());
        }
        // Alpha is capped at three quarters: a fully visible ghost gets (int) (0.75 * 255) = 191.
        // Only the low 24 bits of the tint are used.
        int color = FastColor.ARGB32.color((int) (visibility * 0.75f * 255f), tint);

        // Ghosts hover and bob; a Haunting ghost that is not haunting stays down.
        HauntingGhostEntity haunting = ghost instanceof HauntingGhostEntity h ? h : null;
        // Translated before the scale below, so this is in blocks: the ghost floats 0.01 to 0.07
        // above its position.
        float hover = haunting == null || haunting.isHaunting() ? 0.04f + Mth.sin(age * 0.08f) * 0.03f : 0;
        // The shell starts slightly inflated and settles to full size as it appears.
        float swell = Mth.lerp(appear, 1.15f, 1f);

        PlayerSkin skin = skinOf(ghost);
        // A slim skin needs the slim-armed model, or the arm texture would be misplaced.
        PlayerModel<PlayerGhostEntity> model = skin.model() == PlayerSkin.Model.SLIM ? slim : wide;
        // Limbs persist across entities; clear anything a neighbour left posed.
        resetPose(model);
        // Both models are shared by every ghost this renderer draws, so these flags are set every
        // frame rather than trusted from the last ghost.
        model.attackTime = 0f;
        model.riding = false;
        model.young = false;
        model.crouching = false;
        model.leftArmPose = HumanoidModel.ArmPose.EMPTY;
        model.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        // Nobody is steering it, so it glances slowly about; a staring ghost
        // holds its head still and looks along its own pitch instead.
        float yaw = ghost.stares() ? 0 : Mth.sin(age * 0.021f) * 20f;
        float pitch = ghost.stares() ? Mth.lerp(partialTick, ghost.xRotO, ghost.getXRot())
                : Mth.sin(age * 0.013f + 1f) * 6f;
        // Zero limb swing leaves the limbs hanging. Any pose below must come after this call,
        // which would otherwise overwrite it.
        model.setupAnim(ghost, 0f, 0f, age, yaw, pitch);
        if (haunting != null && haunting.isHaunting()) {
            hauntingPose(model, age);
        }
        // Runs after the haunting pose, so a ghost that is both haunting and casting shows the
        // casting arms over the groping ones.
        if (haunting != null && haunting.isCasting()) {
            castingPose(model, age);
        }
        // Quark's emotes move the whole body, not just the limbs, so while
        // one plays its transform is applied to the pose stack as well.
        Object emote = QuarkEmotes.animate(ghost, model, armor, armorLegs);
        poseStack.pushPose();
        // Applied first, so the emote's offset and rotation carry the flip, scale and hover below
        // with them.
        if (emote != null) {
            QuarkEmotes.transform(emote, poseStack);
        }
        // Model space is y-down; flip and scale it into the world.
        poseStack.translate(0f, hover, 0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partialTick,
                ghost.yBodyRotO, ghost.yBodyRot)));
        // Negative x and y turn the y-down model upright. The swell starts at 1.15 times full size
        // and reaches 1 once appear is 1.
        poseStack.scale(-PLAYER_SCALE * swell, -PLAYER_SCALE * swell, PLAYER_SCALE * swell);
        // The model's feet sit 24 pixels, 1.5 blocks, down in model space; this shift puts them at
        // the entity's origin.
        poseStack.translate(0f, -1.501f, 0f);
        ResourceLocation texture = GhostSkins.get(skin.texture());
        // Emissive translucent without a shader pack; plain translucent under
        // one, leaving the lighting to the pack.
        RenderType type = shaderPack ? RenderType.entityTranslucent(texture)
                : RenderType.entityTranslucentEmissive(texture);
        // FULL_BRIGHT is full block and sky light, so the ghost ignores packedLight and is never
        // darkened by its surroundings.
        model.renderToBuffer(poseStack, buffers.getBuffer(type), LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, color);
        // The Haunting ghost's eyes, drawn in the eyes buffer so they glow,
        // dimmed along with the ghost's visibility.
        if (haunting != null) {
            // Drawn before the pop, so the eyes share the body's pose, hover and swell.
            glowingEyes(model, poseStack, buffers, visibility);
        }
        poseStack.popPose();
    }

    /**
     * Re-draws only the head with the glowing eyes texture.
     */
    private static void glowingEyes(PlayerModel<PlayerGhostEntity> model, PoseStack poseStack,
                                    MultiBufferSource buffers, float visibility) {
        // The model is shared, so every part must be made visible again afterwards. Otherwise the
        // next ghost drawn with it would be only a head.
        model.setAllVisible(false);
        model.head.visible = true;
        // The fade is carried by the colour, not the alpha, which stays at 1: at visibility 0.5
        // the eyes are drawn mid-grey.
        int white = FastColor.ARGB32.colorFromFloat(1f, visibility, visibility, visibility);
        model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.eyes(HAUNTING_EYES)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, white);
        model.setAllVisible(true);
    }

    /** Fades a Doppelgänger double as its owner comes near; with no owner
     *  present it stays fully visible. */
    private static float ownerFade(DoppelgangerEntity ghost, float partialTick) {
        UUID ownerId = ghost.ownerId();
        // No owner id, or an owner not in this client's level, means no owner fade.
        Player owner = ownerId == null ? null : ghost.level().getPlayerByUUID(ownerId);
        if (owner == null) {
            return 1f;
        }
        double gap = owner.getPosition(partialTick).distanceTo(ghost.getPosition(partialTick));
        // t runs from 0 at 0.5 blocks to 1 at 3 blocks and is then smoothstepped. A gap of 1.75
        // gives t = 0.5, smoothed 0.5, visibility 0.06 + 0.94 * 0.5 = 0.53.
        float t = Mth.clamp((float) (gap - OWNER_FADE_START) / (OWNER_FADE_END - OWNER_FADE_START), 0f, 1f);
        return Mth.lerp(t * t * (3f - 2f * t), OWNER_FADE_MIN, 1f);
    }

    private static PlayerSkin skinOf(PlayerGhostEntity ghost) {
        // The Haunting ghost is Steve even when it has an owner id.
        return ghost instanceof HauntingGhostEntity ? STEVE : skin(ghost.ownerId());
    }

    /** Arms forward and groping, legs dragging — a Haunting ghost on the hunt,
     *  posed over whatever the animation drove: the limbs are overwritten.
     *  Sleeves and trouser legs follow, or the overlay layers would stay at
     *  the old angles. */
    private static void hauntingPose(PlayerModel<?> model, float age) {
        // -HALF_PI points the arms straight ahead; half the head's pitch tilts them along with the
        // gaze.
        float raise = -Mth.HALF_PI + model.head.xRot * 0.5f;
        float grope = age * 0.07f;

        model.rightArm.xRot = raise + Mth.sin(grope) * 0.1f;
        model.leftArm.xRot = raise + Mth.sin(grope + 2f) * 0.1f;
        model.rightArm.yRot = -0.10f + Mth.cos(grope * 0.7f) * 0.06f;
        model.leftArm.yRot = 0.10f - Mth.cos(grope * 0.7f + 1f) * 0.06f;
        model.rightArm.zRot = 0.05f;
        model.leftArm.zRot = -0.05f;

        float drag = Mth.sin(age * 0.12f) * 0.15f;
        model.rightLeg.xRot = 0.30f + drag;
        model.leftLeg.xRot = 0.30f - drag;
        model.rightLeg.yRot = 0f;
        model.leftLeg.yRot = 0f;
        model.rightLeg.zRot = 0.04f;
        model.leftLeg.zRot = -0.04f;

        // The overlay layers are separate parts and do not follow their limbs unless copied.
        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
        model.rightPants.copyFrom(model.rightLeg);
        model.leftPants.copyFrom(model.leftLeg);
    }

    /** Both arms raised out to the sides and swaying, for a casting ghost. */
    private static void castingPose(PlayerModel<?> model, float age) {
        float wave = Mth.cos(age * 0.6662f) * 0.25f;
        model.rightArm.xRot = wave;
        model.leftArm.xRot = wave;
        model.rightArm.yRot = 0f;
        model.leftArm.yRot = 0f;
        // 0.75 * PI, 135 degrees, swings each arm up and out above the shoulder. The legs keep
        // whatever pose came before.
        model.rightArm.zRot = 0.75f * Mth.PI;
        model.leftArm.zRot = -0.75f * Mth.PI;

        model.rightSleeve.copyFrom(model.rightArm);
        model.leftSleeve.copyFrom(model.leftArm);
    }

    private static void resetPose(PlayerModel<?> model) {
        // The overlay parts are reset too, because the poses above copy angles into them.
        for (ModelPart part : new ModelPart[] {
                model.head, model.hat, model.body, model.jacket,
                model.rightArm, model.rightSleeve, model.leftArm, model.leftSleeve,
                model.rightLeg, model.rightPants, model.leftLeg, model.leftPants}) {
            part.resetPose();
        }
    }

    private static PlayerSkin skin(UUID owner) {
        if (owner == null) {
            // With no owner the skin is the fixed default for the nil UUID.
            return DefaultPlayerSkin.get(Util.NIL_UUID);
        }
        // The tab list knows the skins of every player on the server.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(owner);
        // An owner missing from the tab list still gets a steady skin, the default derived from
        // its UUID.
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(owner);
    }

    /**
     * The alpha byte is dropped. For example, 0x806040 scaled by 0.5 gives 0x403020. The caller
     * supplies alpha afterwards.
     */
    private static int scale(int rgb, float factor) {
        int r = Math.round(((rgb >> 16) & 0xFF) * factor);
        int g = Math.round(((rgb >> 8) & 0xFF) * factor);
        int b = Math.round((rgb & 0xFF) * factor);
        return (r << 16) | (g << 8) | b;
    }

    @Override
    public ResourceLocation getTextureLocation(PlayerGhostEntity ghost) {
        return skinOf(ghost).texture();
    }

}
