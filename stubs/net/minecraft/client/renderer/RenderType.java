// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

// A render type is only its name here; one instance per name and texture, as the game memoizes them.
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    /**
     * Format, mode and buffer size are dropped here; the game's type keeps them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The state is ignored here; the game builds a composite type that applies it.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {}) {};
    }

    private static RenderType named(String name, ResourceLocation texture) {
        String key = texture == null ? name : name + "[" + texture + "]";
        // Every type here uses the lines format and mode whatever its name, while the game's
        // entity types use the entity format with quads.
        return TYPES.computeIfAbsent(key, k -> create(k, DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES, 256, false, false, CompositeState.builder().createCompositeState(false)));
    }

    public static RenderType lines() { return named("lines", null); }
    public static RenderType guiOverlay() { return named("gui_overlay", null); }
    public static RenderType entitySolid(ResourceLocation texture) { return named("entity_solid", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return named("entity_translucent", texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return named("entity_translucent_emissive", texture); }
    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return named("item_entity_translucent_cull", texture); }
    public static RenderType eyes(ResourceLocation texture) { return named("eyes", texture); }

    // The state is never applied here, so the builder keeps none of it.
    public static final class CompositeState {
        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            public CompositeStateBuilder setShaderState(RenderStateShard shard) { return this; }
            public CompositeStateBuilder setLineState(LineStateShard shard) { return this; }
            public CompositeStateBuilder setTransparencyState(RenderStateShard shard) { return this; }
            public CompositeStateBuilder setOutputState(RenderStateShard shard) { return this; }
            public CompositeStateBuilder setWriteMaskState(RenderStateShard shard) { return this; }
            public CompositeStateBuilder setDepthTestState(RenderStateShard shard) { return this; }
            public CompositeStateBuilder setLayeringState(LayeringStateShard shard) { return this; }
            public CompositeStateBuilder setCullState(RenderStateShard shard) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
