package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.BranchFinding;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The branch-finding afterimage: whatever {@link BranchFindingClient} was told was
 * just broken, drawn in place through walls for its window, fading in quickly and
 * then fading linearly to nothing.
 *
 * <p>Two passes over the same shapes: a wide, faint halo, then a brighter thin core
 * line of the same colour on top.
 */
final class BranchFindingRenderer {
    /** The outline tint: a cool green. */
    private static final float RED = 0.45F;
    private static final float GREEN = 0.85F;
    private static final float BLUE = 0.5F;
    /** Opacity of the bright core line. */
    private static final float CORE_ALPHA = 0.45F;
    /** Opacity of the soft halo: a faint wash, not a second line. */
    private static final float HALO_ALPHA = 0.08F;

    /**
     * The halo is 5 wide; the core uses the default line width.
     */
    private static final RenderType HALO = lines("branch_finding_halo", OptionalDouble.of(5.0));
    private static final RenderType CORE = lines("branch_finding_core", OptionalDouble.empty());

    private BranchFindingRenderer() {}

    /** A lines render type at the given width, drawn without depth testing. */
    static RenderType lines(String tag, OptionalDouble width) {
        // Buffer size is 1536; the two false flags turn off crumbling and upload sorting.
        return RenderType.create("spectral_enchantments_" + tag,
                DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES,
                1536, false, false,
                RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(width))
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                        .setLayeringState(ThroughWalls.SHARD)
                        .setCullState(RenderStateShard.NO_CULL)
                        .createCompositeState(false));
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || BranchFindingClient.HIGHLIGHTS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();
        // Fractional ticks, on the same clock as the highlight windows.
        float now = BranchFindingClient.ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // One buffer per pass, flushed before the next. Halo goes first so the core
        // lands on top of it.
        VertexConsumer halo = buffers.getBuffer(HALO);
        drawAll(mc, poseStack, cam, now, halo, HALO_ALPHA);
        buffers.endBatch(HALO);

        VertexConsumer core = buffers.getBuffer(CORE);
        drawAll(mc, poseStack, cam, now, core, CORE_ALPHA);
        buffers.endBatch(CORE);
    }

    private static void drawAll(Minecraft mc, PoseStack poseStack, Vec3 cam, float now,
            VertexConsumer consumer, float alphaScale) {
        for (Map.Entry<BlockPos, BranchFindingClient.Highlight> entry : BranchFindingClient.HIGHLIGHTS.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockState state = mc.level.getBlockState(pos);
            float fade = fade(entry.getValue(), now);
            // The block is read again each frame, so a position refilled with a non-target block
            // stops drawing.
            if (fade <= 0.0F || !state.is(BranchFinding.TARGETS)) {
                // Nothing to draw for a faded entry or a block that is no longer a target.
                continue;
            }
            AreaOutlineRenderer.renderShape(poseStack, consumer,
                    state.getShape(mc.level, pos, CollisionContext.empty()),
                    pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z,
                    RED, GREEN, BLUE, alphaScale * fade);
        }
    }

    /** Fade in over the first ticks, then fall linearly to nothing across the window. */
    private static float fade(BranchFindingClient.Highlight highlight, float now) {
        // For a 40-tick window, 2 ticks in gives 0.5 × 0.95 = 0.475; at 20 ticks in the fade-in is
        // complete and the result is 0.5.
        float in = Mth.clamp((now - highlight.startTick()) / BranchFindingClient.FADE_IN_TICKS, 0.0F, 1.0F);
        float out = 1.0F - Mth.clamp((now - highlight.startTick())
                / (float) (highlight.endTick() - highlight.startTick()), 0.0F, 1.0F);
        return in * out;
    }
}
