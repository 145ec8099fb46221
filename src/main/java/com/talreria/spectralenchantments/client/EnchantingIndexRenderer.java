package com.talreria.spectralenchantments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The Enchanting Index marks: each book slot {@link EnchantingIndexClient} glows is outlined in
 * its glow's colour while it still holds a book, easing in at the start and out at the end, and
 * seen through walls when the client config says so.
 */
final class EnchantingIndexRenderer {
    /** Lines drawn without depth testing, for marks seen through walls. */
    private static final RenderType THROUGH_WALLS = BranchFindingRenderer.lines("index_glow", OptionalDouble.empty());

    private EnchantingIndexRenderer() {}

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || EnchantingIndexClient.GLOWS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        // Fractional ticks, on the same clock as the glow windows.
        float now = EnchantingIndexClient.ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        RenderType type = SpectralClientConfig.indexGlowThroughWalls() ? THROUGH_WALLS : RenderType.lines();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(type);

        for (EnchantingIndexClient.Glow glow : EnchantingIndexClient.GLOWS) {
            BlockState state = mc.level.getBlockState(glow.pos());
            float fade = fade(glow, now);
            if (fade <= 0.0F || !BookSlotShapes.hasBook(state, glow.slot())) {
                continue;
            }
            BookSlotShapes.Shape shape = BookSlotShapes.shape(state, mc.level.getBlockEntity(glow.pos()), glow.slot());
            poseStack.pushPose();
            // The box turns about the block's vertical centre line.
            poseStack.translate(glow.pos().getX() + 0.5 - cam.x, glow.pos().getY() - cam.y, glow.pos().getZ() + 0.5 - cam.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(shape.yaw()));
            AreaOutlineRenderer.renderShape(poseStack, lines, Shapes.create(shape.box()), -0.5, 0.0, -0.5,
                    (glow.color() >> 16 & 0xFF) / 255.0F, (glow.color() >> 8 & 0xFF) / 255.0F,
                    (glow.color() & 0xFF) / 255.0F, fade);
            poseStack.popPose();
        }
        buffers.endBatch(type);
    }

    /** Eases in over the first ticks of the glow and out over its last ones. */
    private static float fade(EnchantingIndexClient.Glow glow, float now) {
        float in = Mth.clamp((now - glow.startTick()) / EnchantingIndexClient.FADE_IN_TICKS, 0.0F, 1.0F);
        float out = Mth.clamp((glow.endTick() - now) / EnchantingIndexClient.FADE_OUT_TICKS, 0.0F, 1.0F);
        return in * out;
    }
}
