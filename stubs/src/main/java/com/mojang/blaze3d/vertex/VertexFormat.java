// Stand-in for Blaze3D's VertexFormat: a named format and the draw modes the golf mod names.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, QUADS }
}
