// Stand-in helper: a VertexConsumer that records every vertex it is given.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class ClientBuffer implements VertexConsumer {
    // Position as given (after any pose), colour channels 0..255, packed light.
    public static class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ;
        public int red, green, blue, alpha, light;
    }

    public final List<Vertex> vertices = new ArrayList<>();

    private Vertex last() { return vertices.getLast(); }

    @Override public VertexConsumer addVertex(float x, float y, float z) { Vertex v = new Vertex(); v.x = x; v.y = y; v.z = z; vertices.add(v); return this; }
    @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { Vertex v = last(); v.red = red; v.green = green; v.blue = blue; v.alpha = alpha; return this; }
    @Override public VertexConsumer setUv(float u, float v) { last().u = u; last().v = v; return this; }
    @Override public VertexConsumer setUv2(int u, int v) { last().light = u | v << 16; return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { Vertex v = last(); v.normalX = x; v.normalY = y; v.normalZ = z; return this; }
}
