package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.AreaHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Outlines the Broad Breaker area: every extra block the local player would mine along with
 * the block under the crosshair gets the vanilla block outline. Its {@code renderShape}
 * helpers also draw the Far Miner and Branch Finding outlines.
 */
final class AreaOutlineRenderer {
    private AreaOutlineRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || mc.player == null
                || !(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        // The same cached area the swing mines; empty while sneaking or without Broad Breaker.
        List<BlockPos> extras = AreaHelper.area(mc.player, hit.getBlockPos(), hit.getDirection()).extras;
        if (extras.isEmpty()) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        CollisionContext context = CollisionContext.of(event.getCamera().getEntity());
        for (BlockPos pos : extras) {
            renderShape(poseStack, lines, mc.level.getBlockState(pos).getShape(mc.level, pos, context),
                    pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        }
        buffers.endBatch(RenderType.lines());
    }

    /** {@code shape}'s edges in the vanilla outline colour, translucent black. */
    static void renderShape(PoseStack poseStack, VertexConsumer consumer, VoxelShape shape,
            double x, double y, double z) {
        renderShape(poseStack, consumer, shape, x, y, z, 0.0F, 0.0F, 0.0F, 0.4F);
    }

    /** One line (a pair of vertices) per edge of {@code shape}, offset by x, y, z, its normal along the edge. */
    static void renderShape(PoseStack poseStack, VertexConsumer consumer, VoxelShape shape,
            double x, double y, double z, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        shape.forAllEdges((x1, y1, z1, x2, y2, z2) -> {
            float dx = (float) (x2 - x1);
            float dy = (float) (y2 - y1);
            float dz = (float) (z2 - z1);
            float length = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= length;
            dy /= length;
            dz /= length;
            consumer.addVertex(pose, (float) (x1 + x), (float) (y1 + y), (float) (z1 + z))
                    .setColor(red, green, blue, alpha).setNormal(pose, dx, dy, dz);
            consumer.addVertex(pose, (float) (x2 + x), (float) (y2 + y), (float) (z2 + z))
                    .setColor(red, green, blue, alpha).setNormal(pose, dx, dy, dz);
        });
    }
}
