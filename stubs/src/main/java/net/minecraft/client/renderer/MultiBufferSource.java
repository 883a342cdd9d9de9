// Stand-in for Minecraft's MultiBufferSource: BufferSource hands out one recording consumer per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import standin.ClientBuffer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, ClientBuffer> buffers = new LinkedHashMap<>();
        public final List<Font.Batched> texts = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) { return buffers.computeIfAbsent(type, t -> new ClientBuffer()); }
        public List<ClientBuffer.Vertex> vertices(RenderType type) { ClientBuffer buffer = buffers.get(type); return buffer == null ? List.of() : buffer.vertices; }
        // Nothing is drawn, so flushing keeps the record.
        public void endBatch() {}
        public void endBatch(RenderType type) {}
    }
}
