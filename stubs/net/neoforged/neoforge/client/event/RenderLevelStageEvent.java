// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.LevelRenderer;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;
    private final DeltaTracker partialTick;
    private final Camera camera;

    /**
     * The level renderer is dropped here, unlike NeoForge, whose event returns it from
     * getLevelRenderer.
     */
    public RenderLevelStageEvent(Stage stage, LevelRenderer levelRenderer, PoseStack poseStack, DeltaTracker partialTick, Camera camera) {
        this.stage = stage;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }
    public PoseStack getPoseStack() { return poseStack; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }

    public static class Stage {
        public static final Stage AFTER_SOLID_BLOCKS = new Stage("after_solid_blocks");
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_LEVEL = new Stage("after_level");

        private final String name;

        private Stage(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }
}
