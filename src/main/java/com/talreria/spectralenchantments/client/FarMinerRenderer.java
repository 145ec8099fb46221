/*
 * Runs once per frame at the after-particles stage and walks every ghost kept by FarMinerClient:
 * the local player's active link gets an outline of its block, and each ghost with a texture is
 * drawn with a fade, an angle and a drift. Timing uses FarMinerClient's tick counter plus the
 * partial tick, so motion stays smooth between client ticks.
 */
package com.talreria.spectralenchantments.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/// Draws the far-mining ghosts after particles: the spectral tools swinging at their blocks and
/// the outline of the local player's linked block. The tool itself is drawn by
/// {@link SpectralToolRenderer}.
final class FarMinerRenderer {
    /**
     * Added to the wind-up angle of an idle ghost as a sine wave; at 0.15 radians per tick, one
     * hover cycle takes about 42 ticks.
     */
    private static final float HOVER_AMPLITUDE = 6.0F;
    private static final float HOVER_SPEED = 0.15F;

    private FarMinerRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        // The event fires for several stages each frame, so all other stages are ignored to avoid
        // drawing more than once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        if (FarMinerClient.all().isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        // Fractional tick time, e.g. tick 100 with partial tick 0.5 gives 100.5.
        float now = FarMinerClient.ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        boolean shaderPack = IrisCompat.shaderPackInUse();

        for (FarMinerClient.Ghost ghost : FarMinerClient.all()) {
            if (ghost.local && ghost.active()) {
                // Outline the locally linked block.
                VoxelShape shape = mc.level.getBlockState(ghost.pos).getShape(
                        mc.level, ghost.pos, CollisionContext.of(event.getCamera().getEntity()));
                AreaOutlineRenderer.renderShape(poseStack,
                        buffers.getBuffer(RenderType.lines()), shape,
                        ghost.pos.getX() - cam.x, ghost.pos.getY() - cam.y, ghost.pos.getZ() - cam.z);
                // Flushes the outline lines now, before the ghost's own render types are used.
                buffers.endBatch(RenderType.lines());
            }
            float fade = fade(ghost, now);
            GhostTextures.Ghost texture = GhostTextures.get(ghost.ghostTool);
            if (fade <= 0 || texture == null) {
                continue;
            }
            // Mining ghosts swing; idle ones hover around their wind-up pose.
            float angle = ghost.mining()
                    ? SpectralToolRenderer.swingAngle(
                            Mth.frac((now - ghost.miningTick) / SpectralToolRenderer.SWING_PERIOD_TICKS), ghost.shovel)
                    : SpectralToolRenderer.windUp(ghost.shovel)
                            + HOVER_AMPLITUDE * Mth.sin((now - ghost.startTick) * HOVER_SPEED);
            // Zero while linked; after the end it rises from 0 to 1 over FADE_OUT_TICKS, e.g. 3.5
            // ticks after the end it is 0.5.
            float drift = ghost.active() ? 0 : (now - ghost.endTick) / FarMinerClient.FADE_OUT_TICKS;
            SpectralToolRenderer.drawGhost(mc, poseStack, cam, ghost.pos, ghost.face,
                    SpectralToolRenderer.faceFrame(ghost.face, ghost.look), angle, drift,
                    fade, texture, ghost.ghostTool, GhostTint.of(ghost.ghostTool, now), shaderPack, buffers);
            // Flush per ghost.
            GhostItemDraw.endBatch(buffers, texture);
        }
    }

    /**
     * Multiplies fade-in and fade-out, each clamped to 0..1; e.g. 2 ticks after start gives 2/6,
     * about 0.33. A result of 0 makes render skip the ghost.
     */
    private static float fade(FarMinerClient.Ghost ghost, float now) {
        float in = Mth.clamp((now - ghost.startTick) / FarMinerClient.FADE_IN_TICKS, 0, 1);
        float out = ghost.active()
                ? 1
                : 1 - Mth.clamp((now - ghost.endTick) / FarMinerClient.FADE_OUT_TICKS, 0, 1);
        return in * out;
    }

}
