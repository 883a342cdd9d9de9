// Stand-in for Minecraft's BlockModelRotation: only the unrotated state.
package net.minecraft.client.resources.model;

public enum BlockModelRotation implements ModelState { X0_Y0 }
