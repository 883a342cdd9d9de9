/*
 * Draws the flag pole and cup for ground blocks that carry a flag, using quads from the ground's
 * own baked terrain model. Each frame it asks that model for flag quads fitted to the block's
 * current surface and lights each vertex from the world position it lands on. The other overrides
 * keep flagged grounds visible from far away and size the culling box to the terrain height plus
 * room above it.
 */
package com.priveren.golf.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.IQuadTransformer;

public final class CourseFlagRenderer implements BlockEntityRenderer<SculptedGroundBlockEntity> {
    public CourseFlagRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            SculptedGroundBlockEntity ground,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        var level = ground.getLevel();
        // Without a level there is nothing to sample light from, and a ground without a flag draws
        // nothing.
        if (level == null || !ground.hasFlag()) {
            return;
        }

        var model = Minecraft.getInstance().getBlockRenderer()
                .getBlockModel(ground.getBlockState());
        // Only the sculpted terrain model can supply flag quads, so any other model for this block
        // state leaves the block without a flag.
        if (!(model instanceof SculptedGroundGeometry.Model terrain)) {
            return;
        }

        var consumer = buffers.getBuffer(RenderType.solid());
        var origin = ground.getBlockPos();
        var position = new BlockPos.MutableBlockPos();
        // These arrays are reused across quads, because putBulkData reads one light value and one
        // brightness value per vertex.
        int[] lights = new int[4];
        float[] shades = new float[4];

        for (var quad : terrain.flagQuads(ground.surface())) {
            float shade = level.getShade(quad.getDirection(), quad.isShade());
            var vertices = quad.getVertices();
            for (int vertex = 0; vertex < 4; vertex++) {
                // Vertex data is packed ints, so each position float is read back from its raw
                // bits at the position offset inside that vertex's stride.
                int offset = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                // The vertex is local to the block, so adding the block origin gives its world
                // point. The extra 0.002 nudges a vertex lying on a block boundary, or a hair
                // below it through float error, into the block above before the coordinates are
                // floored.
                position.set(
                        (double) origin.getX() + Float.intBitsToFloat(vertices[offset]),
                        (double) origin.getY() + Float.intBitsToFloat(vertices[offset + 1]) + 0.002D,
                        (double) origin.getZ() + Float.intBitsToFloat(vertices[offset + 2])
                );
                lights[vertex] = LevelRenderer.getLightColor(level, position);
                shades[vertex] = shade;
            }
            consumer.putBulkData(
                    poseStack.last(),
                    quad,
                    shades,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F,
                    lights,
                    packedOverlay,
                    true
            );
        }
    }

    @Override
    public boolean shouldRender(SculptedGroundBlockEntity ground, Vec3 camera) {
        return ground.hasFlag() && BlockEntityRenderer.super.shouldRender(ground, camera);
    }

    @Override
    public boolean shouldRenderOffScreen(SculptedGroundBlockEntity ground) {
        return ground.hasFlag();
    }

    @Override
    public int getViewDistance() {
        return 512;
    }

    @Override
    public AABB getRenderBoundingBox(SculptedGroundBlockEntity ground) {
        // Example: a centre height of 0.75 gives a box from y 0 to 2.75 over the block.
        double height = ground.surface().heightAt(0.5D, 0.5D);
        return new AABB(0.0D, 0.0D, 0.0D, 1.0D, height + 2.0D, 1.0D).move(ground.getBlockPos());
    }
}
