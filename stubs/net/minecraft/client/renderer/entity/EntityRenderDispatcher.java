// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

// Renderers by entity type, built from the registered providers at each resource reload; players get
// the wide or slim player renderer by their skin. Vanilla's other renderers are not here.
public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    private final Camera camera;
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = Map.of();

    public EntityRenderDispatcher(Camera camera) { this.camera = camera; }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        Minecraft mc = Minecraft.getInstance();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, mc.getItemRenderer(), mc.getEntityModels());
        Map<EntityType<?>, EntityRenderer<?>> built = new HashMap<>();
        providers.forEach((type, provider) -> built.put(type, provider.create(context)));
        renderers = built;
        playerRenderers = Map.of(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false), PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    // Draws the entity at x, y, z from the camera; one with no renderer here is skipped.
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
    }

    public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }

    public double distanceToSqr(Entity entity) { return camera.getPosition().distanceToSqr(entity.position()); }
}
