// Stand-in for Blaze3D's VertexConsumer: the vertex calls the golf mod makes; pose overloads transform with JOML.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int red, int green, int blue, int alpha);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setUv2(int u, int v);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    // The overlay is not drawn; the light goes to uv2 as its two 16-bit halves.
    default VertexConsumer setOverlay(int overlay) { return this; }
    default VertexConsumer setLight(int light) { return setUv2(light & 0xFFFF, light >>> 16); }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f at = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(at.x, at.y, at.z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f());
        if (normal.lengthSquared() > 0) normal.normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }

    // Reads the layout QuadBakingVertexConsumer packs: position, ARGB colour, uv, light, normal bytes.
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float[] brightness, float red, float green, float blue,
            float alpha, int[] lights, int overlay, boolean readAlpha) {
        int[] data = quad.getVertices();
        for (int i = 0; i < 4; i++) {
            int o = i * IQuadTransformer.STRIDE, p = o + IQuadTransformer.POSITION, c = data[o + 3], n = data[o + 7];
            float b = brightness[i] / 255;
            addVertex(pose, Float.intBitsToFloat(data[p]), Float.intBitsToFloat(data[p + 1]), Float.intBitsToFloat(data[p + 2]))
                    .setColor(red * b * (c >> 16 & 255), green * b * (c >> 8 & 255), blue * b * (c & 255), readAlpha ? alpha * (c >>> 24) / 255 : alpha)
                    .setUv(Float.intBitsToFloat(data[o + 4]), Float.intBitsToFloat(data[o + 5]))
                    .setUv2(lights[i] & 0xFFFF, lights[i] >>> 16)
                    .setNormal(pose, (byte) n / 127f, (byte) (n >> 8) / 127f, (byte) (n >> 16) / 127f);
        }
    }
}
