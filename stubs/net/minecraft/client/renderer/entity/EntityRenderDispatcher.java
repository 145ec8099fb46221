// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final Camera camera;
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public EntityRenderDispatcher(Camera camera) { this.camera = camera; }

    public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }

    public double distanceToSqr(Entity entity) { return camera.getPosition().distanceToSqr(entity.position()); }
}
