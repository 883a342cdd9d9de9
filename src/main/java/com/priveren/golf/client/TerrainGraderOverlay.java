/*
 * Draws the client-side preview for a terrain grader tool: a block of HUD text and line geometry
 * in the world. activeTool picks which grader stack to show. It remembers a selection id, so a
 * grader with anchors stays pinned after the player stops holding it, and it drops that selection
 * when the level changes or the anchors are out of range or in another dimension. preview builds a
 * TerrainGrading.Plan and caches it. The HUD render and renderWorld both call activeTool and then
 * preview, so they share the same static cache, and onLogout empties it.
 */
package com.priveren.golf.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.item.TerrainGraderItem;
import com.priveren.golf.terrain.GradingArea;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.TerrainGrading;

import java.util.List;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The instance render method draws the HUD part. The static methods and fields are shared by every
 * instance, so there is one preview state per client.
 */
public class TerrainGraderOverlay implements LayeredDraw.Layer {
    /**
     * Lines are drawn with no depth test and colour-only writes, so the preview shows through
     * terrain and never occludes later geometry. Translucency and disabled culling let the lines
     * be seen from any side.
     */
    private static final RenderType LINES = RenderType.create("fligcraft_golf:grader_preview",
        DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536,
        RenderType.CompositeState.builder().setShaderState(RenderStateShard.RENDERTYPE_LINES_SHADER)
            .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
            .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
            .setWriteMaskState(RenderStateShard.COLOR_WRITE)
            .setCullState(RenderStateShard.NO_CULL)
            .createCompositeState(false));
    /**
     * cachedLevel, cachedAnchors and cachedMode are the key under which cachedPlan was computed.
     * nextPlanTick is the game time at which that plan counts as stale.
     */
    private static ClientLevel cachedLevel;
    private static List<TerrainGrading.Anchor> cachedAnchors = List.of();
    private static TerrainGrading.Mode cachedMode;
    private static TerrainGrading.Plan cachedPlan;
    private static long nextPlanTick;
    /**
     * selectionLevel is the level in which activeSelection was recorded. activeSelection is the
     * selection id of the grader to preview, even when that grader sits elsewhere in the
     * inventory.
     */
    private static ClientLevel selectionLevel;
    private static UUID activeSelection;

    /**
     * Drops the selection and the cached level and plan, so no ClientLevel stays referenced after
     * disconnecting. cachedMode and nextPlanTick may keep old values, but they are ignored because
     * cachedLevel no longer matches.
     */
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        activeSelection = null;
        selectionLevel = null;
        cachedLevel = null;
        cachedPlan = null;
        cachedAnchors = List.of();
    }

    /**
     * Returns the grader stack to preview, or EMPTY. A held grader that has anchors becomes the
     * remembered selection. Otherwise the remembered selection is looked up in the inventory.
     * Every failed check clears the selection and the plan cache.
     */
    public static ItemStack activeTool(Minecraft minecraft) {
        // A level switch counts as a fresh start, so a selection never carries over into another
        // world or dimension instance.
        if (minecraft.level == null || minecraft.player == null || selectionLevel != minecraft.level) {
            activeSelection = null;
            cachedLevel = null;
            cachedPlan = null;
            selectionLevel = minecraft.level;
        }
        if (minecraft.level == null || minecraft.player == null) return ItemStack.EMPTY;
        var held = TerrainGraderItem.heldTool(minecraft.player);
        if (!held.isEmpty() && !TerrainGraderItem.anchors(held).isEmpty()) activeSelection = TerrainGraderItem.selectionId(held);
        var selected = held;
        // The held stack is not the remembered one, so the inventory is scanned in slot order and
        // the first grader with the same selection id wins. If none matches, the result is EMPTY
        // and the selection is cleared below.
        if (activeSelection != null && !activeSelection.equals(TerrainGraderItem.selectionId(held))) {
            selected = ItemStack.EMPTY;
            for (var slot = 0; slot < minecraft.player.getInventory().getContainerSize(); slot++) {
                var candidate = minecraft.player.getInventory().getItem(slot);
                if (candidate.getItem() instanceof TerrainGraderItem && activeSelection.equals(TerrainGraderItem.selectionId(candidate))) {
                    selected = candidate;
                    break;
                }
            }
        }
        var anchors = TerrainGraderItem.anchors(selected);
        // The isEmpty check comes before withinRange, and withinRange needs a non-empty anchor
        // list for its orElseThrow calls.
        if (selected.isEmpty() || anchors.isEmpty() || !TerrainGraderItem.sameDimension(selected, minecraft.level)
            || !withinRange(anchors, minecraft.player.position())) {
            activeSelection = null;
            cachedLevel = null;
            cachedPlan = null;
            return ItemStack.EMPTY;
        }
        return selected;
    }

    private static boolean withinRange(List<TerrainGrading.Anchor> anchors, Vec3 player) {
        var minX = anchors.stream().mapToInt(TerrainGrading.Anchor::x).min().orElseThrow();
        var maxX = anchors.stream().mapToInt(TerrainGrading.Anchor::x).max().orElseThrow();
        var minZ = anchors.stream().mapToInt(TerrainGrading.Anchor::z).min().orElseThrow();
        var maxZ = anchors.stream().mapToInt(TerrainGrading.Anchor::z).max().orElseThrow();
        var minY = anchors.stream().mapToInt(TerrainGrading.Anchor::height).min().orElseThrow() / 16.0;
        var maxY = anchors.stream().mapToInt(TerrainGrading.Anchor::height).max().orElseThrow() / 16.0;
        // Example: anchors spanning x 0..10 and z 0..10 at height 1024 (y 64), with the player at
        // (200, 64, 5). The closest point is (10, 64, 5), the squared distance is 36100 and the
        // limit is 16384, so the preview is dropped.
        var closest = new Vec3(Math.clamp(player.x, minX, maxX), Math.clamp(player.y, minY, maxY), Math.clamp(player.z, minZ, maxZ));
        // Heights are stored in sixteenths of a block, so they are divided by 16 to compare with
        // the player's block-unit Y. The clamp finds the closest point of the anchors' bounding
        // box, and the squared range compares squared distances without a square root. An anchor
        // list of size one gives a zero-size box.
        return player.distanceToSqr(closest) <= PREVIEW_RANGE * PREVIEW_RANGE;
    }

    /**
     * Returns null unless the tool's anchors are in this dimension and number exactly four. A null
     * result also clears the cache, so the next valid call recomputes.
     */
    private static TerrainGrading.Plan preview(Minecraft minecraft, ItemStack tool) {
        var points = TerrainGraderItem.anchors(tool);
        if (minecraft.level == null || !TerrainGraderItem.sameDimension(tool, minecraft.level) || points.size() != 4) {
            cachedLevel = null;
            cachedPlan = null;
            return null;
        }
        var mode = TerrainGraderItem.mode(tool);
        var tick = minecraft.level.getGameTime();
        // The plan is recomputed when the level, the anchor list contents or the mode change.
        // Otherwise it is refreshed on a five-tick timer, which picks up world changes that alter
        // the plan. Example: a plan computed at tick 100 is reused through tick 104 and rebuilt at
        // tick 105.
        if (cachedLevel != minecraft.level || !points.equals(cachedAnchors) || mode != cachedMode || tick >= nextPlanTick) {
            cachedLevel = minecraft.level;
            cachedAnchors = points;
            cachedMode = mode;
            nextPlanTick = tick + 5;
            cachedPlan = TerrainGrading.plan(minecraft.level, points, mode);
        }
        return cachedPlan;
    }

    @Override
    public void render(GuiGraphics graphics, DeltaTracker delta) {
        var minecraft = Minecraft.getInstance();
        var tool = activeTool(minecraft);
        if (tool.isEmpty() || minecraft.level == null || minecraft.options.hideGui) return;

        var points = TerrainGraderItem.anchors(tool);
        var mode = TerrainGraderItem.mode(tool);
        var plan = preview(minecraft, tool);
        // A reference comparison: activeTool returns the held stack itself when it is the
        // selection. So this is false only when a pinned grader was found elsewhere in the
        // inventory.
        var held = TerrainGraderItem.heldTool(minecraft.player) == tool;
        // The status is chosen in order: a dimension mismatch in red, an invalid plan in magenta,
        // a valid plan in green, and otherwise a grey prompt while fewer than four anchors exist.
        var x = graphics.guiWidth() / 2;
        Component status = Component.translatable("hud.fligcraft_golf.grader.select");
        var color = 0xDDDDDD;
        if (!TerrainGraderItem.sameDimension(tool, minecraft.level)) {
            status = new TerrainGrading.Problem("dimension", null).message();
            color = 0xFF7777;
        } else if (plan != null && !plan.valid()) {
            // A single problem shows its own message. Several problems collapse into one line that
            // gives their count.
            status = plan.problems().size() == 1 ? plan.problem().message()
                : Component.translatable("hud.fligcraft_golf.grader.problems", plan.problems().size());
            color = 0xFF77FF;
        } else if (plan != null) {
            // A valid plan reports the area's width and depth, the number of block edits, and the
            // largest anchor adjustment for the current mode.
            status = Component.translatable("hud.fligcraft_golf.grader.preview",
                plan.area().width(), plan.area().depth(), plan.edits().size(), plan.area().maxAnchorAdjustment(mode));
            color = 0x77FF99;
        }
        // The status is wrapped to the screen width less a 24-pixel margin, so a long message can
        // take several lines.
        var statusLines = minecraft.font.split(status, graphics.guiWidth() - 24);
        // While the grader is held, the text sits 30 pixels below the screen centre. When pinned,
        // it is placed above the bottom with 82 pixels plus 12 per line, the title included, and
        // never closer than 8 to the top. Example: height 240 with two status lines gives 240 - 82
        // - 36 = 122.
        var y = held ? graphics.guiHeight() / 2 + 30 : Math.max(8, graphics.guiHeight() - 82 - 12 * (statusLines.size() + 1));
        graphics.drawCenteredString(minecraft.font, held
            ? Component.translatable("message.fligcraft_golf.grader.settings", TerrainGraderItem.modeName(mode), points.size())
            : Component.translatable("hud.fligcraft_golf.grader.pinned"), x, y, 0xFFFFFF);
        var textY = y + 12;
        for (var line : statusLines) {
            graphics.drawCenteredString(minecraft.font, line, x, textY, color);
            textY += 12;
        }
        // Key names come from the current bindings, so the hints follow any rebinding.
        var swap = minecraft.options.keySwapOffhand.getTranslatedKeyMessage();
        var sneak = minecraft.options.keyShift.getTranslatedKeyMessage();
        var use = minecraft.options.keyUse.getTranslatedKeyMessage();
        if (!held) {
            graphics.drawCenteredString(minecraft.font,
                Component.translatable("hud.fligcraft_golf.grader.pinned_clear", swap), x, textY, 0xDDDDDD);
        } else {
            graphics.drawCenteredString(minecraft.font,
                Component.translatable("hud.fligcraft_golf.grader.edit", use, sneak, use), x, textY, 0xDDDDDD);
            graphics.drawCenteredString(minecraft.font,
                Component.translatable("hud.fligcraft_golf.grader.controls", swap, sneak, swap), x, textY + 12, 0xDDDDDD);
        }
    }

    /**
     * Runs only at the AFTER_PARTICLES stage. It draws anchor markers, the hovered corner, the
     * planned surface grid, the outlines of edits, the problem boxes and the anchor numbers.
     */
    public static void renderWorld(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        var minecraft = Minecraft.getInstance();
        var tool = activeTool(minecraft);
        // Nothing is shown, so the plan cache is dropped and a later preview starts fresh.
        if (tool.isEmpty() || minecraft.level == null || minecraft.options.hideGui) {
            cachedLevel = null;
            cachedPlan = null;
            return;
        }
        if (!TerrainGraderItem.sameDimension(tool, minecraft.level)) return;
        var poses = event.getPoseStack();
        var buffer = minecraft.renderBuffers().bufferSource();
        var lines = buffer.getBuffer(LINES);
        var camera = event.getCamera().getPosition();
        var points = TerrainGraderItem.anchors(tool);
        var mode = TerrainGraderItem.mode(tool);
        for (var i = 0; i < points.size(); i++) {
            var point = points.get(i);
            // Anchor heights are in sixteenths. The small lift keeps the marker just above the
            // sculpted surface, and subtracting the camera position gives the camera-relative
            // coordinates the pose stack expects.
            var relative = new Vec3(point.x(), point.height() / 16.0 + 0.015, point.z()).subtract(camera);
            marker(poses, lines, relative, 1f, 0.8f, 0.1f);
        }
        // Only while the grader is actually held, the nearest corner of the sculpted block under
        // the crosshair gets a white marker. The corner is measured from the hit point relative to
        // the block's origin.
        if (TerrainGraderItem.heldTool(minecraft.player) == tool && minecraft.hitResult instanceof BlockHitResult hit) {
            var ground = SculptedGroundBlock.source(minecraft.level, hit.getBlockPos());
            if (ground != null) {
                var pos = ground.getBlockPos();
                var corner = SculptedSurface.Corner.nearest(hit.getLocation().x - pos.getX(), hit.getLocation().z - pos.getZ());
                marker(poses, lines, new Vec3(pos.getX() + corner.x,
                    pos.getY() + ground.surface().height(corner) / 16.0 + 0.015,
                    pos.getZ() + corner.z).subtract(camera), 1f, 1f, 1f);
            }
        }
        var plan = preview(minecraft, tool);
        if (plan != null && plan.area() != null) {
            var area = plan.area();
            var valid = plan.valid();
            // Each grid point inside the area links to its east, south and south-east neighbours
            // when they are inside too, so each edge is drawn once. Diagonals are dimmer, and the
            // colours are green for a valid plan and red for an invalid one.
            for (var x = area.minX(); x <= area.maxX(); x++) {
                for (var z = area.minZ(); z <= area.maxZ(); z++) {
                    if (!area.contains(x, z)) continue;
                    var a = point(area, mode, x, z, camera);
                    if (x < area.maxX() && area.contains(x + 1, z))
                        line(poses.last(), lines, a, point(area, mode, x + 1, z, camera), valid ? .2f : 1f, valid ? 1f : .25f, valid ? .5f : .25f);
                    if (z < area.maxZ() && area.contains(x, z + 1))
                        line(poses.last(), lines, a, point(area, mode, x, z + 1, camera), valid ? .2f : 1f, valid ? 1f : .25f, valid ? .5f : .25f);
                    if (x < area.maxX() && z < area.maxZ() && area.contains(x + 1, z + 1))
                        line(poses.last(), lines, a, point(area, mode, x + 1, z + 1, camera), valid ? .15f : .7f, valid ? .65f : .2f, valid ? .35f : .2f);
                }
            }
            var boundary = area.boundary();
            for (var i = 0; i < boundary.size(); i++) {
                var a = boundary.get(i);
                // The modulo joins the last boundary point back to the first, closing the outline.
                var b = boundary.get((i + 1) % boundary.size());
                line(poses.last(), lines, point(area, mode, a.x(), a.z(), camera), point(area, mode, b.x(), b.z(), camera),
                    valid ? .2f : 1f, valid ? 1f : .25f, valid ? .5f : .25f);
            }
            // Edits whose four corners all lie inside the area are already covered by the grid.
            // Only the edits crossing or outside the area get a blue outline of their resulting
            // surface.
            for (var edit : plan.edits()) {
                var pos = edit.pos();
                if (area.contains(pos.getX(), pos.getZ()) && area.contains(pos.getX() + 1, pos.getZ())
                    && area.contains(pos.getX() + 1, pos.getZ() + 1) && area.contains(pos.getX(), pos.getZ() + 1)) continue;
                var corners = SculptedSurface.Corner.values();
                for (var i = 0; i < 4; i++) {
                    var a = corners[i];
                    var b = corners[(i + 1) % 4];
                    line(poses.last(), lines, new Vec3(pos.getX() + a.x, pos.getY() + edit.after().height(a) / 16.0 + .01, pos.getZ() + a.z).subtract(camera),
                        new Vec3(pos.getX() + b.x, pos.getY() + edit.after().height(b) / 16.0 + .01, pos.getZ() + b.z).subtract(camera), .3f, .65f, 1f);
                }
            }
            // The pulse swings between 0.3 and 1.0 with game time and drives the blue of "range"
            // problems.
            var pulse = .65f + .35f * (float) Math.sin(minecraft.level.getGameTime() * .3);
            for (var problem : plan.problems()) {
                if (problem.pos() == null) continue;
                var r = 1f;
                // Every problem gets red. "blocked" adds green for an orange tint, and "range"
                // adds the pulsing blue. Problems without a position are skipped.
                var g = problem.key().equals("blocked") ? .4f : .05f;
                var b = problem.key().equals("range") ? pulse : .05f;
                // Shifting by the negated camera position puts the world-space block box into
                // camera-relative space.
                LevelRenderer.renderLineBox(poses, lines, new AABB(problem.pos()).inflate(.012).move(camera.scale(-1)), r, g, b, 1f);
                if (problem.key().equals("range")) {
                    var ground = SculptedGroundBlock.source(minecraft.level, problem.pos());
                    if (ground != null) {
                        // For range problems, an X is drawn across the block's current surface,
                        // using its four corner heights.
                        var nw = new Vec3(problem.pos().getX(), problem.pos().getY() + ground.surface().northWest() / 16.0 + .02, problem.pos().getZ()).subtract(camera);
                        var ne = new Vec3(problem.pos().getX() + 1, problem.pos().getY() + ground.surface().northEast() / 16.0 + .02, problem.pos().getZ()).subtract(camera);
                        var se = new Vec3(problem.pos().getX() + 1, problem.pos().getY() + ground.surface().southEast() / 16.0 + .02, problem.pos().getZ() + 1).subtract(camera);
                        var sw = new Vec3(problem.pos().getX(), problem.pos().getY() + ground.surface().southWest() / 16.0 + .02, problem.pos().getZ() + 1).subtract(camera);
                        line(poses.last(), lines, nw, se, r, g, b);
                        line(poses.last(), lines, ne, sw, r, g, b);
                    }
                }
            }
        }
        // The line batch is flushed before the labels are queued. The final endBatch then draws
        // the see-through labels.
        buffer.endBatch(LINES);
        for (var i = 0; i < points.size(); i++) {
            var anchor = points.get(i);
            poses.pushPose();
            // Each label floats 0.2 above its anchor and is rotated to face the camera. The
            // negative scale flips the text so it reads correctly, and the label is centred by
            // half its width and numbered from 1.
            poses.translate(anchor.x() - camera.x, anchor.height() / 16.0 + .2 - camera.y, anchor.z() - camera.z);
            poses.mulPose(event.getCamera().rotation());
            poses.scale(-.025f, -.025f, .025f);
            var label = Integer.toString(i + 1);
            minecraft.font.drawInBatch(label, -minecraft.font.width(label) / 2f, 0, 0xFFFFCC55, false, poses.last().pose(),
                buffer, Font.DisplayMode.SEE_THROUGH, 0, LightTexture.FULL_BRIGHT);
            poses.popPose();
        }
        buffer.endBatch();
    }

    /**
     * Returns the area's planned surface height for the mode at a grid corner, converted from
     * sixteenths to blocks and lifted 0.01, relative to the camera.
     */
    private static Vec3 point(GradingArea area, TerrainGrading.Mode mode, int x, int z, Vec3 camera) {
        return new Vec3(x, area.height(mode, x, z) / 16.0 + .01, z).subtract(camera);
    }

    /**
     * Draws a small box 0.12 wide and 0.08 tall, centred on a camera-relative point.
     */
    private static void marker(PoseStack poses, VertexConsumer lines, Vec3 center, float r, float g, float b) {
        LevelRenderer.renderLineBox(poses, lines, new AABB(center.x - .06, center.y - .04, center.z - .06,
            center.x + .06, center.y + .04, center.z + .06), r, g, b, 1f);
    }

    /**
     * Adds one segment as a vertex pair in LINES mode. Both vertices carry the segment's direction
     * as their normal, which the line shader uses to give the line its on-screen width.
     */
    private static void line(PoseStack.Pose pose, VertexConsumer consumer, Vec3 a, Vec3 b, float r, float g, float blue) {
        var normal = b.subtract(a).normalize();
        consumer.addVertex(pose, (float) a.x, (float) a.y, (float) a.z).setColor(r, g, blue, 1f)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
        consumer.addVertex(pose, (float) b.x, (float) b.y, (float) b.z).setColor(r, g, blue, 1f)
            .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * The distance in blocks from the anchors' box within which withinRange keeps the preview.
     */
    public static final double PREVIEW_RANGE = 128;
}
