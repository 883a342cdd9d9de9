/*
 * Draws client-side aids for a moving golf ball: a fading line trail through its recent flight
 * samples and, once the camera is far enough away, a small diamond facing the camera over the
 * ball. render checks the client setting and the trail's overall opacity and works out the ball's
 * interpolated position. It then runs drawTrail three times with line types of falling width, in
 * dark, white and the ball's colour. Trail points are offset by that interpolated position, so
 * they sit in the pose stack's frame.
 */
package com.priveren.golf.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.entity.GolfBallFlightTrail;

import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class GolfBallFlightGuide {
    /**
     * Builds a translucent line type of the given width that tests depth but writes only colour,
     * so one trail pass cannot depth-reject another; culling is off.
     */
    private static RenderType trailType(String path, double width) {
        return RenderType.create(
                "fligcraft_golf:" + path,
                DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES,
                1536,
                RenderType.CompositeState.builder()
                        .setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(width)))
                        .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                        .setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
                        .setDepthTestState(RenderStateShard.LEQUAL_DEPTH_TEST)
                        .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                        .setCullState(RenderStateShard.NO_CULL)
                        .createCompositeState(false)
        );
    }

    private static final RenderType TRAIL_OUTLINE = trailType("ball_trail_outline", 5.0D);
    private static final RenderType TRAIL_BORDER = trailType("ball_trail_border", 3.5D);
    private static final RenderType TRAIL_COLOR = trailType("ball_trail_color", 2.0D);

    public static void render(
            GolfBallEntity ball,
            float partialTicks,
            PoseStack poses,
            MultiBufferSource buffers
    ) {
        if (!GolfClientConfig.FLIGHT_GUIDES.get()) {
            return;
        }

        float time = ball.tickCount + partialTicks;
        float opacity = ball.flightTrail().opacity(time);
        if (opacity <= 0.0F) {
            return;
        }

        // Interpolating between last tick's position and this tick's position matches where the
        // ball is drawn this frame.
        Vec3 ballPosition = new Vec3(
                Mth.lerp(partialTicks, ball.xo, ball.getX()),
                Mth.lerp(partialTicks, ball.yo, ball.getY()),
                Mth.lerp(partialTicks, ball.zo, ball.getZ())
        );
        int color = ball.getColor().getTextureDiffuseColor();
        drawTrail(
                ball,
                time,
                ballPosition,
                poses,
                buffers.getBuffer(TRAIL_OUTLINE),
                0x101010,
                opacity * 0.50F
        );
        drawTrail(
                ball,
                time,
                ballPosition,
                poses,
                buffers.getBuffer(TRAIL_BORDER),
                0xFFFFFF,
                opacity * 0.70F
        );
        drawTrail(ball, time, ballPosition, poses, buffers.getBuffer(TRAIL_COLOR), color, opacity);

        var minecraft = Minecraft.getInstance();
        var dispatcher = minecraft.getEntityRenderDispatcher();
        double distanceToCamera = ballPosition.distanceTo(dispatcher.camera.getPosition());
        // The marker fades in with distance: it is hidden up to 24 blocks and full at 40. At 32
        // blocks it gets half the trail opacity.
        float markerOpacity = opacity * (float) Math.clamp((distanceToCamera - 24.0D) / 16.0D, 0.0D, 1.0D);
        if (markerOpacity <= 0.0F) {
            return;
        }

        poses.pushPose();
        // Moves to the ball's centre, turns to face the camera, then steps along the facing axis
        // by just over the ball's radius, so the diamond clears the ball.
        poses.translate(0.0D, ball.getBbWidth() / 2.0D, 0.0D);
        poses.mulPose(dispatcher.cameraOrientation());
        poses.translate(0.0D, 0.0D, ball.getBbWidth() / 2.0D + 0.01D);
        // This is the world length of about 3.5 screen pixels at this distance, since the view
        // spans 2·d·tan(fov/2) over the window height, so the diamond stays roughly seven pixels
        // tall. Example: 40 blocks, fov 70 and 1080 pixels give about 0.18. The max guards against
        // a zero-height window.
        float markerSize = (float) (
                distanceToCamera * 7.0D
                        * Math.tan(Math.toRadians(minecraft.options.fov().get()) / 2.0D)
                        / Math.max(1, minecraft.getWindow().getHeight())
        );
        var markerQuads = buffers.getBuffer(RenderType.debugStructureQuads());
        // Three stacked diamonds, shrinking to 72% and 42%, give a dark edge, a white ring and a
        // coloured centre.
        diamond(poses.last(), markerQuads, markerSize, 0x101010, markerOpacity);
        diamond(poses.last(), markerQuads, markerSize * 0.72F, 0xFFFFFF, markerOpacity);
        diamond(poses.last(), markerQuads, markerSize * 0.42F, color, markerOpacity);
        poses.popPose();
    }

    private static void drawTrail(
            GolfBallEntity ball,
            float time,
            Vec3 ballPosition,
            PoseStack poses,
            VertexConsumer lines,
            int color,
            float opacity
    ) {
        // Builds a polyline from the samples in order, with each segment fading between the
        // opacities of its two ends. A closing segment runs to the ball at full opacity. With no
        // usable samples nothing is drawn.
        Vec3 previous = null;
        float previousOpacity = 0.0F;
        for (var sample : ball.flightTrail().samples()) {
            // Stops at the first sample that is not older than the current tick; the closing
            // segment to the live position covers the rest.
            if (sample.tick() >= ball.tickCount) {
                break;
            }

            // Opacity falls linearly with age. A sample half of LIFETIME_TICKS old gets half the
            // pass opacity, and anything older gets zero.
            float sampleOpacity =
                    opacity * Math.clamp(1.0F - (time - sample.tick()) / GolfBallFlightTrail.LIFETIME_TICKS, 0.0F, 1.0F);
            Vec3 position = sample.position()
                    .subtract(ballPosition)
                    .add(0.0D, ball.getBbWidth() / 2.0D, 0.0D);
            if (previous != null) {
                line(poses.last(), lines, previous, position, color, previousOpacity, sampleOpacity);
            }
            previous = position;
            previousOpacity = sampleOpacity;
        }
        if (previous != null) {
            line(
                    poses.last(),
                    lines,
                    previous,
                    new Vec3(0.0D, ball.getBbWidth() / 2.0D, 0.0D),
                    color,
                    previousOpacity,
                    opacity
            );
        }
    }

    private static void line(
            PoseStack.Pose pose,
            VertexConsumer lines,
            Vec3 start,
            Vec3 end,
            int color,
            float startOpacity,
            float endOpacity
    ) {
        // The line shader takes the normal as the segment direction. Coincident points normalize
        // to a zero vector, and that segment is dropped.
        var normal = end.subtract(start).normalize();
        if (normal.lengthSqr() == 0.0D) {
            return;
        }
        vertex(pose, lines, start, normal, color, startOpacity);
        vertex(pose, lines, end, normal, color, endOpacity);
    }

    private static void vertex(
            PoseStack.Pose pose,
            VertexConsumer lines,
            Vec3 position,
            Vec3 normal,
            int color,
            float opacity
    ) {
        // Unpacks 0xRRGGBB and turns opacity into an alpha byte, so 0.5 gives 127.
        lines.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(
                        color >> 16 & 0xFF,
                        color >> 8 & 0xFF,
                        color & 0xFF,
                        (int) (opacity * 255.0F)
                )
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private static void diamond(
            PoseStack.Pose pose,
            VertexConsumer quads,
            float size,
            int color,
            float opacity
    ) {
        // The corners run top, left, bottom, right in the billboard plane, with size as the
        // half-diagonal.
        for (float[] corner : new float[][]{{0.0F, size}, {-size, 0.0F}, {0.0F, -size}, {size, 0.0F}}) {
            quads.addVertex(pose, corner[0], corner[1], 0.0F)
                    .setColor(
                            color >> 16 & 0xFF,
                            color >> 8 & 0xFF,
                            color & 0xFF,
                            (int) (opacity * 255.0F)
                    );
        }
    }

    private GolfBallFlightGuide() {}
}
