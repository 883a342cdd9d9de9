// Stand-in for Minecraft's ItemOverrides: an opaque value models hand back.
package net.minecraft.client.renderer.block.model;

public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides();
}
