// Stand-in for Blaze3D's PoseStack: a stack of JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    public record Pose(Matrix4f pose, Matrix3f normal) {}

    private final Deque<Pose> poses = new ArrayDeque<>(List.of(new Pose(new Matrix4f(), new Matrix3f())));

    public void pushPose() { poses.addLast(new Pose(new Matrix4f(last().pose()), new Matrix3f(last().normal()))); }
    public void popPose() { poses.removeLast(); }
    public Pose last() { return poses.getLast(); }
    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }
    /**
     * Normals always get the reciprocal scale, unlike the library's PoseStack, which special-cases
     * uniform scales.
     */
    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); last().normal().scale(1 / x, 1 / y, 1 / z); }
    public void mulPose(Quaternionf rotation) { last().pose().rotate(rotation); last().normal().rotate(rotation); }
}
