// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    // Nothing is drawn: every buffer takes vertices and drops them, and ending a batch does nothing.
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer SINK = new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
            @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
            @Override public VertexConsumer setUv1(int u, int v) { return this; }
            @Override public VertexConsumer setUv2(int u, int v) { return this; }
            @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) { return SINK; }

        public void endBatch() {}
        public void endBatch(RenderType type) {}
    }
}
