// Stand-in for NeoForge's QuadBakingVertexConsumer: packs four recorded vertices into a BakedQuad.
package net.neoforged.neoforge.client.model.pipeline;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import standin.ClientBuffer;

public class QuadBakingVertexConsumer extends ClientBuffer {
    private TextureAtlasSprite sprite;
    private Direction direction = Direction.DOWN;
    private boolean shade, hasAmbientOcclusion;

    public void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }
    public void setDirection(Direction direction) { this.direction = direction; }
    public void setShade(boolean shade) { this.shade = shade; }
    public void setHasAmbientOcclusion(boolean hasAmbientOcclusion) { this.hasAmbientOcclusion = hasAmbientOcclusion; }

    // Per vertex: x, y, z floats at POSITION, then ARGB colour, u, v floats, packed light, normal as three signed bytes.
    public BakedQuad bakeQuad() {
        int[] data = new int[4 * IQuadTransformer.STRIDE];
        for (int i = 0; i < 4; i++) {
            Vertex v = vertices.get(i);
            int o = i * IQuadTransformer.STRIDE, p = o + IQuadTransformer.POSITION;
            data[p] = Float.floatToRawIntBits(v.x);
            data[p + 1] = Float.floatToRawIntBits(v.y);
            data[p + 2] = Float.floatToRawIntBits(v.z);
            data[o + 3] = v.alpha << 24 | v.red << 16 | v.green << 8 | v.blue;
            data[o + 4] = Float.floatToRawIntBits(v.u);
            data[o + 5] = Float.floatToRawIntBits(v.v);
            data[o + 6] = v.light;
            data[o + 7] = (int) (v.normalX * 127) & 255 | ((int) (v.normalY * 127) & 255) << 8 | ((int) (v.normalZ * 127) & 255) << 16;
        }
        vertices.clear();
        // The tint index is fixed at -1 here, so no quad baked by this stub is tinted; NeoForge's
        // consumer takes it from setTintIndex.
        return new BakedQuad(data, -1, direction, sprite, shade, hasAmbientOcclusion);
    }
}
