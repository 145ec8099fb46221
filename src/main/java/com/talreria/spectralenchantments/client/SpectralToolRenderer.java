package com.talreria.spectralenchantments.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders a floating ghost copy of each spectral session's tool over every extra block of
 * the session, swinging on its own clock and fading in and out with the session.
 */
final class SpectralToolRenderer {
    private SpectralToolRenderer() {
    }

    /** Length of one swing cycle in ticks. */
    static final float SWING_PERIOD_TICKS = 9f;

    /** Pickaxe swing arc. */
    private static final float PICK_WIND_UP = 45f;
    private static final float PICK_STRIKE = -28f;
    /** Shovel swing arc. */
    private static final float SHOVEL_WIND_UP = 15f;
    private static final float SHOVEL_STRIKE = -62f;

    /** Swing pivot in the face frame (x right, y up, z out of the face). */
    private static final Vector3f GRIP = new Vector3f(0f, -0.62f, 0.95f);
    /** Offset from the block center to its face, and from the pivot to the tool's center. */
    private static final float HANDLE_TO_CENTER = 0.5f;
    private static final float TOOL_SCALE = 0.9f;

    static void render(RenderLevelStageEvent event) {
        // The event fires once per render stage, so drawing is limited to the after-particles pass
        // to avoid drawing the ghosts several times per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (SpectralSessions.all().isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        PoseStack ps = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        // Session ticks plus the partial tick, so the swing animates smoothly between ticks.
        float now = SpectralSessions.ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        boolean shaderPack = IrisCompat.shaderPackInUse();
        for (SpectralSessions.Session session : SpectralSessions.all()) {
            float fade = fade(session, now);
            GhostTextures.Ghost ghost = GhostTextures.get(session.ghostTool);
            // A fully faded session or a tool without a ghost texture draws nothing, and its batch
            // is not ended.
            if (fade <= 0f || ghost == null) continue;
            Quaternionf frame = faceFrame(session.face, mc.level.getEntity(session.entityId));
            float since = now - session.startTick;
            // 0 → 1 through the exit fade, 0 while the session is active.
            float drift = session.active() ? 0f : (now - session.endTick) / session.fadeTicks();
            int tint = GhostTint.of(session.ghostTool, now);
            // Each ghost swings with its own phase offset derived from its block position.
            for (BlockPos p : session.extras) {
                // For example, since = 10 and an offset of 1.5 gives 11.5 / 9 = 1.28, and frac
                // keeps 0.28 of the cycle.
                float phase = Mth.frac((since + phaseOffset(p)) / SWING_PERIOD_TICKS);
                drawGhost(mc, ps, cam, p, session.face, frame, swingAngle(phase, session.shovel), drift, fade, ghost, session.ghostTool, tint, shaderPack, buffers);
            }
            // The batch is flushed once per session, after all of its ghosts, because each session
            // can use a different ghost texture.
            GhostItemDraw.endBatch(buffers, ghost);
        }
    }

    /** One ghost at one block, placed in front of that block's face. */
    static void drawGhost(Minecraft mc, PoseStack ps, Vec3 cam, BlockPos pos, Direction face,
                                  Quaternionf frame, float angle, float drift, float fade,
                                  GhostTextures.Ghost ghost, ItemStack ghostTool, int tint, boolean shaderPack, MultiBufferSource.BufferSource buffers) {
        Vec3 highlightCenter = Vec3.atCenterOf(pos);
        Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
        Vec3 center = highlightCenter.add(normal.scale(HANDLE_TO_CENTER));
        // Fades out when the camera gets close to the ghost.
        float nearFade = GhostItemDraw.nearFade(center.add(normal.scale(GRIP.z)).distanceTo(cam));
        ps.pushPose();
        // Positions are camera-relative, so the block position is offset by the camera before the
        // face rotation.
        ps.translate(center.x - cam.x, center.y - cam.y, center.z - cam.z);
        ps.mulPose(frame);
        // During the exit fade the ghost drifts up and away from the face.
        ps.translate(GRIP.x, GRIP.y + drift * 0.25f, GRIP.z + drift * 0.35f);
        ps.mulPose(Axis.XP.rotationDegrees(angle));
        ps.translate(0f, HANDLE_TO_CENTER, 0f);
        ps.mulPose(Axis.YP.rotationDegrees(90f));
        ps.mulPose(Axis.ZP.rotationDegrees(45f));
        ps.scale(TOOL_SCALE, TOOL_SCALE, TOOL_SCALE);
        // Seeded with the block's position hash.
        GhostItemDraw.draw(mc, ghost, ghostTool, fade * nearFade, tint, shaderPack, ItemDisplayContext.NONE, ps, buffers, pos.hashCode());
        ps.popPose();
    }

    /** Wind-up angle for the tool type (see {@link #swingAngle(float, boolean)}). */
    static float windUp(boolean shovel) {
        return shovel ? SHOVEL_WIND_UP : PICK_WIND_UP;
    }

    /** Fade-in over the first ticks, held while active, fade-out once the session ends. */
    private static float fade(SpectralSessions.Session session, float now) {
        // The fade-in takes FADE_IN_TICKS (4); for example, 2 ticks after the start gives 0.5.
        float in = Mth.clamp((now - session.startTick) / SpectralSessions.FADE_IN_TICKS, 0f, 1f);
        float out = session.active() ? 1f
                : 1f - Mth.clamp((now - session.endTick) / session.fadeTicks(), 0f, 1f);
        return in * out;
    }

    /** Swing angle for a phase 0→1 of the repeating wind-up/strike cycle. */
    static float swingAngle(float phase, boolean shovel) {
        float windUp = windUp(shovel);
        float strike = shovel ? SHOVEL_STRIKE : PICK_STRIKE;
        // The three pieces join up: phase 0 and phase 1 both give the strike angle, and the
        // wind-up angle is reached at 0.55, so the loop has no jump. For a pickaxe at phase 0.65,
        // u = 0.5 and the angle is 45 + 0.25 * (-73) = 26.75 degrees.
        if (phase < 0.55f) {                            // ease back to the wind-up
            float u = phase / 0.55f;
            return Mth.lerp(1f - (1f - u) * (1f - u), strike, windUp);
        } else if (phase < 0.75f) {                     // the strike, accelerating
            float u = (phase - 0.55f) / 0.2f;
            return Mth.lerp(u * u, windUp, strike);
        } else {                                        // small rebound after the hit
            float u = (phase - 0.75f) / 0.25f;
            // The rebound rises at most 4 degrees above the strike angle and returns to it by
            // phase 1.
            return strike + 4f * Mth.sin(u * Mth.PI);
        }
    }

    /** Per-ghost phase offset from its BlockPos's hash. */
    private static float phaseOffset(BlockPos p) {
        int mix = Mth.murmurHash3Mixer(p.hashCode());
        // The low 8 bits give 0..255, so the offset ranges from 0 to 9 * 0.35 = 3.15 ticks.
        return ((mix & 0xFF) / 255f) * SWING_PERIOD_TICKS * 0.35f;
    }

    /** Frame facing out of {@code face}, oriented by the miner's horizontal facing on top/bottom faces. */
    static Quaternionf faceFrame(Direction face, Entity miner) {
        // A miner that is not loaded on this client falls back to facing north.
        return faceFrame(face, miner != null ? miner.getDirection() : Direction.NORTH);
    }

    static Quaternionf faceFrame(Direction face, Direction look) {
        Vector3f z = face.step();
        // Side faces use world up. Top and bottom faces use the miner's horizontal facing, since
        // up would be parallel to the face normal there.
        Vector3f y = face.getAxis() == Direction.Axis.Y
                ? look.step()
                : new Vector3f(0f, 1f, 0f);
        // y and z are perpendicular unit axes in both cases, so their cross product gives an
        // orthonormal basis, as setFromNormalized requires.
        Vector3f x = new Vector3f(y).cross(z);
        return new Quaternionf().setFromNormalized(new Matrix3f(x, y, z));
    }
}
