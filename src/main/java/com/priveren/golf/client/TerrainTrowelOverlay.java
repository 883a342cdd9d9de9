/*
 * While the held-item lookup finds a trowel, draws a HUD layer with the trowel's mode and step
 * and, when the crosshair hits sculpted ground, the nearest corner, that corner's height and the
 * height an edit would set, followed by two rows of key hints. The static highlight handler
 * replaces the vanilla block outline on sculpted ground. It asks TerrainTrowelItem.plan for the
 * edits one use would make and draws every affected tile's current outline plus a green preview of
 * its new shape. Both paths derive the corner from the hit point and compute the target height
 * with the sneak flag inverted, so the text and the outline describe the same edit.
 */
package com.priveren.golf.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.item.TerrainTrowelItem;
import com.priveren.golf.terrain.SculptedSurface;

import java.util.OptionalDouble;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;

public class TerrainTrowelOverlay implements LayeredDraw.Layer {
    /**
     * Line render type for the preview, with no depth test, translucent blending, colour-only
     * writes and no face culling, so the outlines stay visible through the surrounding terrain.
     */
    private static final RenderType PREVIEW_LINES =
            RenderType.create(
                    "fligcraft_golf:trowel_preview",
                    DefaultVertexFormat.POSITION_COLOR_NORMAL,
                    VertexFormat.Mode.LINES,
                    1536,
                    RenderType.CompositeState.builder()
                            .setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER)
                            .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
                            .setLayeringState(RenderStateShard.VIEW_OFFSET_Z_LAYERING)
                            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                            .setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
                            .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                            .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                            .setCullState(RenderStateShard.NO_CULL)
                            .createCompositeState(false));

    /**
     * Both callers treat an empty stack as the player not holding a trowel and draw nothing.
     */
    private static ItemStack tool(Minecraft minecraft) {
        return TerrainTrowelItem.heldTool(minecraft.player);
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack stack = tool(minecraft);
        // Nothing is drawn without a level or while the GUI is hidden.
        if (stack.isEmpty() || minecraft.level == null || minecraft.options.hideGui) {
            return;
        }
        // Default text when the crosshair is not on sculpted ground; replaced below by the richer
        // target line when it is.
        Component text = Component.translatable(
                "message.fligcraft_golf.trowel.settings",
                TerrainTrowelItem.modeName(TerrainTrowelItem.mode(stack)),
                TerrainTrowelItem.step(stack));
        // source returns null when the hit position does not resolve to a sculpted-ground block
        // entity, which keeps the target line off ordinary blocks.
        if (minecraft.hitResult instanceof BlockHitResult hit
                && SculptedGroundBlock.source(minecraft.level, hit.getBlockPos()) != null) {
            SculptedGroundBlockEntity ground =
                    SculptedGroundBlock.source(minecraft.level, hit.getBlockPos());
            // The hit point is made block-local before the nearest corner is picked; a hit at x
            // 10.8, z 5.2 on block (10, 5) passes (0.8, 0.2).
            SculptedSurface.Corner corner =
                    SculptedSurface.Corner.nearest(
                            hit.getLocation().x - hit.getBlockPos().getX(),
                            hit.getLocation().z - hit.getBlockPos().getZ());
            // The last targetHeight argument is true while sneak is not held, so pressing sneak
            // changes the previewed height the same way in the HUD and in the outline.
            text = Component.translatable(
                    "hud.fligcraft_golf.trowel.target",
                    TerrainTrowelItem.modeName(TerrainTrowelItem.mode(stack)),
                    TerrainTrowelItem.step(stack),
                    Component.translatable("corner.fligcraft_golf." + corner.key()),
                    ground.surface().height(corner),
                    TerrainTrowelItem.targetHeight(
                            stack, ground.surface(), corner, !minecraft.player.isShiftKeyDown()));
        }
        // The text block is centred horizontally and starts 30 pixels below the screen middle; the
        // hint rows follow 12 and 24 pixels lower.
        int centerX = graphics.guiWidth() / 2;
        int centerY = graphics.guiHeight() / 2 + 30;
        graphics.drawCenteredString(minecraft.font, text, centerX, centerY, 0xFFFFFF);
        // Key names come from the current bindings, so the hints follow any rebinding.
        Component offhand = minecraft.options.keySwapOffhand.getTranslatedKeyMessage();
        Component shift = minecraft.options.keyShift.getTranslatedKeyMessage();
        Component use = minecraft.options.keyUse.getTranslatedKeyMessage();
        graphics.drawCenteredString(
                minecraft.font,
                Component.translatable("hud.fligcraft_golf.trowel.edit", use, shift, use),
                centerX,
                centerY + 12,
                0xDDDDDD);
        graphics.drawCenteredString(
                minecraft.font,
                Component.translatable("hud.fligcraft_golf.trowel.controls", offhand, shift, offhand),
                centerX,
                centerY + 24,
                0xDDDDDD);
    }

    /**
     * Returns without cancelling, leaving the vanilla outline, unless a trowel is held and the
     * targeted block resolves to sculpted ground.
     */
    public static void highlight(RenderHighlightEvent.Block event) {
        Minecraft minecraft = Minecraft.getInstance();
        ItemStack stack = tool(minecraft);
        BlockHitResult hit = event.getTarget();
        if (stack.isEmpty() || minecraft.level == null) {
            return;
        }

        SculptedGroundBlockEntity ground = SculptedGroundBlock.source(minecraft.level, hit.getBlockPos());
        if (ground == null) {
            return;
        }

        // Cancelling suppresses the vanilla outline so only the trowel preview is drawn.
        event.setCanceled(true);

        SculptedSurface.Corner corner =
                SculptedSurface.Corner.nearest(
                        hit.getLocation().x - hit.getBlockPos().getX(),
                        hit.getLocation().z - hit.getBlockPos().getZ());

        int targetHeight =
                TerrainTrowelItem.targetHeight(
                        stack, ground.surface(), corner, !minecraft.player.isShiftKeyDown());
        Vec3 camera = event.getCamera().getPosition();
        TerrainTrowelItem.Mode mode = TerrainTrowelItem.mode(stack);
        // The plan can list several edits, each with its own ground tile and corner; each tile is
        // drawn with the height its edit's surface gives at that corner as its target.
        TerrainTrowelItem.Plan plan = TerrainTrowelItem.plan(
                minecraft.level, stack, ground.getBlockPos(), corner, targetHeight);
        for (TerrainTrowelItem.Edit edit : plan.edits()) {
            highlightTile(
                    event,
                    edit.ground(),
                    edit.corner(),
                    edit.surface().height(edit.corner()),
                    mode,
                    camera);
        }
    }

    /**
     * Draws one tile in block-local space: the current top edges in white, the previewed edges in
     * green whenever they differ, a yellow box at each marked corner's current height and a
     * slightly wider green box at the target height. In LEVEL mode the preview is a flat surface
     * at the target and every corner is marked; otherwise only the selected corner moves and only
     * it is marked.
     */
    private static void highlightTile(
            RenderHighlightEvent.Block event,
            SculptedGroundBlockEntity ground,
            SculptedSurface.Corner selected,
            int targetHeight,
            TerrainTrowelItem.Mode mode,
            Vec3 camera) {
        PoseStack pose = event.getPoseStack();
        BlockPos pos = ground.getBlockPos();
        pose.pushPose();
        // Translating by the block position minus the camera lets every vertex below use
        // block-local coordinates, with x and z from 0 to 1.
        pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(PREVIEW_LINES);
        SculptedSurface current = ground.surface();
        // Because the preview is built from the mode alone, a surface already at the target
        // compares equal to current and no green edges are drawn.
        SculptedSurface preview = mode == TerrainTrowelItem.Mode.LEVEL
                ? SculptedSurface.flat(targetHeight)
                : current.withCorner(selected, targetHeight);
        SculptedSurface.Corner[] corners = SculptedSurface.Corner.values();
        for (int i = 0; i < corners.length; i++) {
            SculptedSurface.Corner first = corners[i];
            // The modulo wraps the last edge back to the first corner, so values() must list the
            // four corners in order around the tile.
            SculptedSurface.Corner second = corners[(i + 1) % 4];
            line(pose.last(), lines, top(current, first), top(current, second), 1f, 1f, 1f);
            if (!preview.equals(current)) {
                line(pose.last(), lines, top(preview, first), top(preview, second), .2f, 1f, .5f);
            }
            if (first == selected || mode == TerrainTrowelItem.Mode.LEVEL) {
                // Heights are in sixteenths of a block, so a corner height of 8 puts the box at y
                // 0.5.
                double y = current.height(first) / 16.0;
                LevelRenderer.renderLineBox(pose, lines, new AABB(first.x - .035, y - .025, first.z - .035, first.x + .035, y + .025, first.z + .035), 1f, .85f, .1f, 1f);
                y = targetHeight / 16.0;
                LevelRenderer.renderLineBox(pose, lines, new AABB(first.x - .045, y - .02, first.z - .045, first.x + .045, y + .02, first.z + .045), .2f, 1f, .5f, 1f);
            }
        }
        // The north-west to south-east diagonal is drawn in grey for the current surface and in
        // green for a differing preview.
        line(pose.last(), lines, top(current, SculptedSurface.Corner.NORTH_WEST), top(current, SculptedSurface.Corner.SOUTH_EAST), .65f, .65f, .65f);
        if (!preview.equals(current)) {
            line(pose.last(), lines, top(preview, SculptedSurface.Corner.NORTH_WEST), top(preview, SculptedSurface.Corner.SOUTH_EAST), .2f, 1f, .5f);
        }
        pose.popPose();
    }

    /**
     * The 0.004 lift keeps the line just above the surface it traces.
     */
    private static Vec3 top(SculptedSurface surface, SculptedSurface.Corner corner) {
        return new Vec3(corner.x, surface.height(corner) / 16.0 + 0.004, corner.z);
    }

    /**
     * Each segment is two vertices with the same colour and a normal equal to the unit direction
     * from start to end, which the lines shader uses to orient the segment.
     */
    private static void line(PoseStack.Pose pose, VertexConsumer lines, Vec3 start, Vec3 end, float red, float green, float blue) {
        Vec3 direction = end.subtract(start).normalize();
        lines
                .addVertex(pose, (float) start.x, (float) start.y, (float) start.z)
                .setColor(red, green, blue, 1f)
                .setNormal(pose, (float) direction.x, (float) direction.y, (float) direction.z);
        lines
                .addVertex(pose, (float) end.x, (float) end.y, (float) end.z)
                .setColor(red, green, blue, 1f)
                .setNormal(pose, (float) direction.x, (float) direction.y, (float) direction.z);
    }
}
