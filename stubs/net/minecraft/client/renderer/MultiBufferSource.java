// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    // Nothing is drawn: a buffer keeps each vertex's position and normal ({x, y, z, nx, ny, nz}) until its batch
    // ends; the last batch ended of each type stays readable in drawn.
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<float[]>> pending = new HashMap<>();
        public final Map<RenderType, List<float[]>> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<float[]> vertices = pending.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                @Override public VertexConsumer addVertex(float x, float y, float z) { vertices.add(new float[] {x, y, z, 0, 0, 0}); return this; }
                @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setUv1(int u, int v) { return this; }
                @Override public VertexConsumer setUv2(int u, int v) { return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) {
                    System.arraycopy(new float[] {x, y, z}, 0, vertices.get(vertices.size() - 1), 3, 3);
                    return this;
                }
            };
        }

        public void endBatch() { List.copyOf(pending.keySet()).forEach(this::endBatch); }

        public void endBatch(RenderType type) {
            List<float[]> vertices = pending.remove(type);
            if (vertices != null) drawn.put(type, vertices);
        }
    }
}
