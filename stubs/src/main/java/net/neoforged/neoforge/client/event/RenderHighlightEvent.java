// Stand-in for NeoForge's RenderHighlightEvent: a cancellable outline hook with the camera, poses and buffers.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderHighlightEvent extends Event implements ICancellableEvent {
    private final Camera camera;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;

    protected RenderHighlightEvent(Camera camera, PoseStack poseStack, MultiBufferSource buffers) { this.camera = camera; this.poseStack = poseStack; this.buffers = buffers; }

    public Camera getCamera() { return camera; }
    public PoseStack getPoseStack() { return poseStack; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public static class Block extends RenderHighlightEvent {
        private final BlockHitResult target;

        public Block(Camera camera, BlockHitResult target, PoseStack poseStack, MultiBufferSource buffers) { super(camera, poseStack, buffers); this.target = target; }

        public BlockHitResult getTarget() { return target; }
    }
}
