// Stand-in for Minecraft's RenderStateShard: the render state constants the golf mod names; they carry nothing.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

public class RenderStateShard {
    public static final RenderStateShard RENDERTYPE_LINES_SHADER = new RenderStateShard(), VIEW_OFFSET_Z_LAYERING = new RenderStateShard(),
            TRANSLUCENT_TRANSPARENCY = new RenderStateShard(), ITEM_ENTITY_TARGET = new RenderStateShard(), NO_DEPTH_TEST = new RenderStateShard(),
            LEQUAL_DEPTH_TEST = new RenderStateShard(), COLOR_WRITE = new RenderStateShard(), NO_CULL = new RenderStateShard();

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(OptionalDouble width) {}
    }
}
