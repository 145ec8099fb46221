// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation BOOK = main("book");
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), "outer_armor");
    public static final ModelLayerLocation SLIME = main("slime");
    public static final ModelLayerLocation SLIME_OUTER = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("slime"), "outer");

    /**
     * Unlike the game's helper, this one adds no layer to a set of all layers, so nothing checks
     * for duplicates.
     */
    private static ModelLayerLocation main(String model) { return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main"); }
}
