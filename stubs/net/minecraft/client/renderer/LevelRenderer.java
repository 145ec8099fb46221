// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    // Crack overlays by breaker id: the position and its stage 0..9.
    public final Map<Integer, Map.Entry<BlockPos, Integer>> destroyingBlocks = new HashMap<>();

    // The level from the camera: each stage's event in order, with the entities (not the camera's own in first
    // person) and block entities drawn by their renderers after the solid blocks; every batch ends at the end.
    public void renderLevel(DeltaTracker deltaTracker, Camera camera, PoseStack poseStack) {
        Minecraft mc = Minecraft.getInstance();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        Vec3 cam = camera.getPosition();
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, deltaTracker, camera);
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity == camera.getEntity() && !camera.isDetached()) continue;
            Vec3 at = entity.getPosition(partialTick).subtract(cam);
            mc.getEntityRenderDispatcher().render(entity, at.x, at.y, at.z, entity.getViewYRot(partialTick), partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
        }
        for (BlockEntity blockEntity : mc.level.blockEntitiesForRendering()) {
            BlockPos pos = blockEntity.getBlockPos();
            poseStack.pushPose();
            poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            mc.getBlockEntityRenderDispatcher().render(blockEntity, partialTick, poseStack, buffers);
            poseStack.popPose();
        }
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, deltaTracker, camera);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, deltaTracker, camera);
        buffers.endBatch();
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, DeltaTracker deltaTracker, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, poseStack, deltaTracker, camera));
    }

    // A stage outside 0..9 removes the breaker's crack.
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress >= 0 && progress < 10) destroyingBlocks.put(breakerId, Map.entry(pos, progress));
        else destroyingBlocks.remove(breakerId);
    }
}
