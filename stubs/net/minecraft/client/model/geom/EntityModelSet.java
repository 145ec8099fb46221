// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.model.geom;

// No layer definitions are loaded: a baked layer is a root part whose children are made on request.
public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation layer) { return new ModelPart(); }
}
