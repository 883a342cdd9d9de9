// Stand-in for Minecraft's ModelState: a marker for a model's rotation.
package net.minecraft.client.resources.model;

public interface ModelState {}
