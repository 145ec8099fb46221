// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

// GL state is never set here: a shard is only its name (its setup and clear actions never run).
public abstract class RenderStateShard {
    public static final RenderStateShard RENDERTYPE_LINES_SHADER = shard("rendertype_lines_shader");
    public static final RenderStateShard TRANSLUCENT_TRANSPARENCY = shard("translucent_transparency");
    public static final RenderStateShard ITEM_ENTITY_TARGET = shard("item_entity_target");
    public static final RenderStateShard COLOR_WRITE = shard("color_write");
    public static final RenderStateShard NO_DEPTH_TEST = shard("no_depth_test");
    public static final RenderStateShard NO_CULL = shard("no_cull");

    protected final String name;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) { this.name = name; }

    private static RenderStateShard shard(String name) { return new RenderStateShard(name, () -> {}, () -> {}) {}; }

    @Override
    public String toString() { return name; }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) { super(name, setupState, clearState); }
    }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(OptionalDouble width) { super("line_width" + width, () -> {}, () -> {}); }
    }
}
