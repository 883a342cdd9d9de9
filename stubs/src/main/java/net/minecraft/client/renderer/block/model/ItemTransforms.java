// Stand-in for Minecraft's ItemTransforms: an opaque value models hand back.
package net.minecraft.client.renderer.block.model;

public class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms();
}
