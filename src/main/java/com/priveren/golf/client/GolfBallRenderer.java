/*
 * Draws a golf ball as a solid cube of six quads, one per Direction, and works out each face's
 * corners from its normal. Each quad is tinted with the ball's synced dye colour. The flight guide
 * is drawn next, and the base renderer gets its turn last.
 */
package com.priveren.golf.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.priveren.golf.GolfMod;
import com.priveren.golf.entity.GolfBallEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/** Draws a golf ball as a small cube in its dye colour over a blank texture, then its flight guide. */
public final class GolfBallRenderer extends EntityRenderer<GolfBallEntity> {
    private static final ResourceLocation TEXTURE = GolfMod.id("textures/entity/golf_ball.png");
    /**
     * Corners of a unit square taken in turn around a face; each pair is used as the position
     * along the two face axes and, mapped from -1..1 to 0..1, as the texture UV.
     */
    private static final int[][] CORNERS = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};

    public GolfBallRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0.08F;
    }

    @Override
    public void render(GolfBallEntity ball, float yaw, float partialTick, PoseStack poses, MultiBufferSource buffers, int packedLight) {
        // The diffuse colour is packed RGB; the shifts take out red, green and blue, and alpha is
        // always 255.
        int color = ball.getColor().getTextureDiffuseColor();
        float half = ball.getBbWidth() / 2.0F;
        var consumer = buffers.getBuffer(RenderType.entitySolid(TEXTURE));
        var pose = poses.last();
        for (Direction face : Direction.values()) {
            int nx = face.getNormal().getX();
            int ny = face.getNormal().getY();
            int nz = face.getNormal().getZ();
            // Two axes across the face with a x b = normal, so the corners run counter-clockwise
            // seen from outside.
            int ax = ny;
            // Moving the normal's components one place (x,y,z to y,z,x) gives an axis
            // perpendicular to it, and b = n x a. For UP, n = (0,1,0) gives a = (1,0,0) and b =
            // (0,0,-1), and a x b is (0,1,0) again.
            int ay = nz;
            int az = nx;
            int bx = ny * az - nz * ay;
            int by = nz * ax - nx * az;
            int bz = nx * ay - ny * ax;
            // The vertex is half times (n + c0*a + c1*b), raised by half. With width 0.125 (half
            // 0.0625), corner (-1,-1) on UP lands at (-0.0625, 0.125, 0.0625), the top of a cube
            // whose bottom is at y = 0.
            for (int[] corner : CORNERS) {
                // The cube sits on the ball's feet, one bounding box wide.
                consumer.addVertex(pose,
                                half * (nx + corner[0] * ax + corner[1] * bx),
                                half * (ny + corner[0] * ay + corner[1] * by + 1),
                                half * (nz + corner[0] * az + corner[1] * bz))
                        .setColor(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, 255)
                        .setUv((corner[0] + 1) / 2.0F, (corner[1] + 1) / 2.0F)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(packedLight)
                        .setNormal(pose, nx, ny, nz);
            }
        }
        // The guide comes after the cube and before the base renderer's own drawing, using the
        // same pose stack and buffers.
        GolfBallFlightGuide.render(ball, partialTick, poses, buffers);
        super.render(ball, yaw, partialTick, poses, buffers, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(GolfBallEntity ball) {
        return TEXTURE;
    }
}
