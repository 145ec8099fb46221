// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.CameraType;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }

    // One frame: the level seen from the player's camera, the hands in first person (each after its
    // RenderHandEvent), the GUI, then the open screen. Drawing does nothing; the buffers keep what this frame drew.
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        Minecraft mc = Minecraft.getInstance();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.drawn.clear();
        if (renderLevel && mc.level != null && mc.player != null) {
            boolean firstPerson = mc.options.getCameraType() == CameraType.FIRST_PERSON;
            mainCamera.setup(mc.level, mc.player, !firstPerson, false, partialTick);
            mc.levelRenderer.renderLevel(deltaTracker, mainCamera, new PoseStack());
            for (InteractionHand hand : InteractionHand.values()) {
                PoseStack pose = new PoseStack();
                if (!firstPerson || NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, buffers, LightTexture.FULL_BRIGHT, partialTick,
                        mc.player.getItemInHand(hand))).isCanceled()) continue;
                mc.getEntityRenderDispatcher().getItemInHandRenderer().renderItem(mc.player, mc.player.getItemInHand(hand),
                        hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                        hand == InteractionHand.OFF_HAND, pose, buffers, LightTexture.FULL_BRIGHT);
            }
            buffers.endBatch();
        }
        GuiGraphics graphics = new GuiGraphics(mc, buffers);
        if (mc.player != null && !mc.options.hideGui) mc.gui.render(graphics, deltaTracker);
        if (mc.screen != null) mc.screen.render(graphics, 0, 0, partialTick);
        buffers.endBatch();
    }
}
