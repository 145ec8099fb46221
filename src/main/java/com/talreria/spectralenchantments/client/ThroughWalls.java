package com.talreria.spectralenchantments.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.RenderStateShard;

import org.lwjgl.opengl.GL11;

/**
 * Layering shard that disables the depth test while its layer draws and restores the previous
 * state afterward.
 */
final class ThroughWalls {

    static final RenderStateShard.LayeringStateShard SHARD = new RenderStateShard.LayeringStateShard(
            "spectral_enchantments_through_walls",
            ThroughWalls::depthOff,
            ThroughWalls::depthBack);

    /** Whether the depth test was enabled before the layer began. */
    private static boolean depthWasOn;

    private ThroughWalls() {
    }

    private static void depthOff() {
        // The depth state is recorded first, so depthBack re-enables the test only if it was on; a
        // layer that began with depth off stays off.
        depthWasOn = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        RenderSystem.disableDepthTest();
    }

    private static void depthBack() {
        if (depthWasOn) RenderSystem.enableDepthTest();
    }
}
