// Stand-in for Minecraft's EntityRenderDispatcher: the camera entity renderers face.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera = new Camera();

    public Quaternionf cameraOrientation() { return camera.rotation(); }
}
