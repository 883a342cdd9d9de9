// Stand-in for Blaze3D's Window: a size the stand-in frame sets.
package com.mojang.blaze3d.platform;

public class Window {
    public int width = 854, height = 480;

    public int getHeight() { return height; }
}
