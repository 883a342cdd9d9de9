// Stand-in for Minecraft's RenderType: a named key for a buffer (one per texture for entitySolid); the composite state is accepted and ignored.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid"), DEBUG_STRUCTURE_QUADS = new RenderType("debug_structure_quads");
    private static final Map<ResourceLocation, RenderType> ENTITY_SOLID = new HashMap<>();
    private final String name;

    private RenderType(String name) { this.name = name; }

    /**
     * Format, mode and buffer size are dropped too; Minecraft's render type keeps them and its
     * state.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) { return new RenderType(name); }
    public static RenderType solid() { return SOLID; }
    public static RenderType entitySolid(ResourceLocation texture) { return ENTITY_SOLID.computeIfAbsent(texture, t -> new RenderType("entity_solid " + t)); }
    public static RenderType debugStructureQuads() { return DEBUG_STRUCTURE_QUADS; }
    @Override public String toString() { return name; }

    public static final class CompositeState {
        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            /**
             * Each setter ignores its shard, unlike Minecraft's builder, which keeps it.
             */
            public Builder setShaderState(RenderStateShard shard) { return this; }
            public Builder setLineState(RenderStateShard shard) { return this; }
            public Builder setLayeringState(RenderStateShard shard) { return this; }
            public Builder setTransparencyState(RenderStateShard shard) { return this; }
            public Builder setOutputState(RenderStateShard shard) { return this; }
            public Builder setDepthTestState(RenderStateShard shard) { return this; }
            public Builder setWriteMaskState(RenderStateShard shard) { return this; }
            public Builder setCullState(RenderStateShard shard) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
