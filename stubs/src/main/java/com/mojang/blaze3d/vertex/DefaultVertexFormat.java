// Stand-in for Blaze3D's DefaultVertexFormat: only the format the golf mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat();
}
