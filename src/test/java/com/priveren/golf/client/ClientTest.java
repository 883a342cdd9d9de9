/*
 * Renders client frames for the trowel and grader previews, the ground and cap models with the
 * flag, and golf ball trails and far markers, then checks drawn text and the vertices in each
 * named buffer. Before each test the mod and client registrations are loaded and a fresh
 * ClientLevel and LocalPlayer go on the shared Minecraft instance; afterwards that shared state,
 * the camera and the flight guide setting are put back. Vertices come out relative to CAMERA, so a
 * world height h shows as h - 70.
 */
package com.priveren.golf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.Course;
import com.priveren.golf.GolfMod;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.TerrainMaterial;

import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ClientBuffer.Vertex;
import standin.ClientHost;
import standin.Loader;

/** The client jobs, each from GolfModClient's registrations and one stand-in frame over a client level. */
class ClientTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final Vec3 CAMERA = new Vec3(0, 70, 0);
    private ClientLevel level;
    private LocalPlayer player;

    @BeforeEach
    void client() {
        Loader.load(GolfMod.class, GolfModClient.class);
        MC.level = level = new ClientLevel();
        MC.player = player = new LocalPlayer(level);
        // The player stands on top of cell (1, 64, 1), inside the grader test's 3 x 3 area.
        player.setPos(1.5, 65, 1.5);
        level.addFreshEntity(player);
        // Frame vertices are measured from this position, hence the - CAMERA terms in the
        // assertions.
        MC.getEntityRenderDispatcher().camera.setPosition(CAMERA);
    }

    @AfterEach
    void reset() {
        MC.level = null;
        MC.player = null;
        MC.hitResult = null;
        MC.screen = null;
        MC.getEntityRenderDispatcher().camera.setPosition(Vec3.ZERO);
        GolfClientConfig.FLIGHT_GUIDES.set(true);
    }

    /**
     * Places fairway in the client level and sets the surface on the block entity created with it,
     * with no server involved.
     */
    private SculptedGroundBlockEntity ground(BlockPos pos, SculptedSurface surface) {
        level.setBlock(pos, GolfMod.FAIRWAY_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
        SculptedGroundBlockEntity ground = (SculptedGroundBlockEntity) level.getBlockEntity(pos);
        ground.setSurface(surface);
        return ground;
    }

    private static List<String> texts(ClientHost.Frame frame) {
        return frame.graphics().drawn.stream().map(GuiGraphics.Drawn::text).toList();
    }

    /**
     * Collects the vertices of every buffer whose render type prints as the given name, in buffer
     * order.
     */
    private static List<Vertex> buffer(ClientHost.Frame frame, String name) {
        return frame.buffers().buffers.entrySet().stream().filter(entry -> entry.getKey().toString().equals(name))
                .flatMap(entry -> entry.getValue().vertices.stream()).toList();
    }

    /**
     * Keeps vertices with exactly this red, green and blue, whatever their alpha.
     */
    private static List<Vertex> colored(List<Vertex> vertices, int red, int green, int blue) {
        return vertices.stream().filter(v -> v.red == red && v.green == green && v.blue == blue).toList();
    }

    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0E-4;
    }

    private static List<Direction> faces(List<BakedQuad> quads) {
        return quads.stream().map(BakedQuad::getDirection).toList();
    }

    /**
     * Reads the y of each quad's four vertices: each vertex takes STRIDE ints, its position starts
     * at POSITION, and y is the int after x, stored as float bits.
     */
    private static List<Float> heights(List<BakedQuad> quads) {
        return quads.stream().flatMap(quad -> IntStream.range(0, 4)
                .mapToObj(i -> Float.intBitsToFloat(quad.getVertices()[i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION + 1]))).toList();
    }

    @Test
    void trowelShowsItsTargetAndPreviewsEveryPlannedCell() {
        for (BlockPos pos : List.of(POS, POS.west(), POS.north(), POS.north().west())) ground(pos, SculptedSurface.FULL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GolfMod.TERRAIN_TROWEL.get()));
        // A hit at (0.1, 65, 0.1) on POS's top lies near its north-west corner, the vertex the
        // four cells share.
        MC.hitResult = new BlockHitResult(new Vec3(0.1, 65, 0.1), Direction.UP, POS, false);
        ClientHost.Frame frame = ClientHost.frame(320, 240, 0);
        assertEquals(List.of("Joined, step 1: North-west corner 16 -> 17", "Right Button: raise corner, Left Shift + Right Button: lower corner",
                "F: step, Left Shift + F: mode"), texts(frame));
        // The usual block highlight must be suppressed while the trowel draws its own outlines.
        assertTrue(frame.highlightCanceled());
        List<Vertex> lines = buffer(frame, "fligcraft_golf:trowel_preview");
        // The current outline of each of the four cells around the vertex, at their tops.
        List<Vertex> current = colored(lines, 255, 255, 255);
        // Four cells, each outlined by four line segments of two vertices, all 0.004 above the top
        // at 65.
        assertEquals(4 * 8, current.size());
        assertTrue(current.stream().allMatch(v -> near(v.y, 65.004 - CAMERA.y)));
        // The previewed outlines rise only at the shared vertex.
        List<Vertex> raised = colored(lines, 51, 255, 127).stream().filter(v -> near(v.y, 64 + 17 / 16.0 + 0.004 - CAMERA.y)).toList();
        assertTrue(raised.size() >= 8 && raised.stream().allMatch(v -> near(v.x, 0) && near(v.z, 0)), "" + raised.size());
    }

    @Test
    void graderShowsItsPlanPinsItsSelectionAndForgetsItOnLogout() {
        Course course = new Course();
        // The server course gets all nine cells; the client level mirrors every one but the
        // middle.
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
            course.ground(new BlockPos(x, 64, z), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.FULL);
            if (x != 1 || z != 1) ground(new BlockPos(x, 64, z), SculptedSurface.FULL);
        }
        ItemStack grader = new ItemStack(GolfMod.TERRAIN_GRADER.get());
        course.hold(grader);
        // Grader uses at the four outer corners of the 3 x 3 area set four anchor points; the
        // client player then holds a copy so its HUD shows the plan.
        course.useOnTop(new BlockPos(0, 64, 0), 0.1, 0.1);
        course.useOnTop(new BlockPos(2, 64, 0), 0.9, 0.1);
        course.useOnTop(new BlockPos(2, 64, 2), 0.9, 0.9);
        course.useOnTop(new BlockPos(0, 64, 2), 0.1, 0.9);
        player.setItemInHand(InteractionHand.MAIN_HAND, grader.copy());

        // The client lacks the middle cell: the plan has a problem there.
        ClientHost.Frame frame = ClientHost.frame(320, 240, 0);
        assertEquals("Grader: Plane, 4 points", texts(frame).getFirst());
        assertEquals("No sculpted ground at 1, 65, 1", texts(frame).get(1));
        assertEquals(0xFF77FF, frame.graphics().drawn.get(1).color());
        // Yellow anchor markers, the red mesh of an invalid plan and one red box at the problem.
        List<Vertex> lines = buffer(frame, "fligcraft_golf:grader_preview");
        // Four anchor boxes of twelve edges, 24 vertices each, in yellow; a red mesh; and one
        // brighter red box of 24 vertices at the missing cell.
        assertEquals(4 * 24, colored(lines, 255, 204, 25).size());
        assertTrue(colored(lines, 255, 63, 63).size() > 0);
        assertEquals(24, colored(lines, 255, 12, 12).size());

        ground(new BlockPos(1, 64, 1), SculptedSurface.FULL);
        // Once the middle cell exists and a few ticks pass, the plan must be valid: a flat 3 x 3
        // needs no blocks, moves no anchor and draws a green mesh.
        for (int tick = 0; tick < 5; tick++) level.tick();
        frame = ClientHost.frame(320, 240, 0);
        assertEquals("3 x 3, 0 blocks, anchors move up to 0/16", texts(frame).get(1));
        assertTrue(colored(buffer(frame, "fligcraft_golf:grader_preview"), 51, 255, 127).size() > 0);

        // Switching to another slot keeps the selection pinned on screen, with a hint on how to
        // clear it.
        player.getInventory().selected = 1;
        frame = ClientHost.frame(320, 240, 0);
        assertEquals("Grader (pinned)", texts(frame).getFirst());
        assertEquals("F with the grader to clear", texts(frame).getLast());

        // Logging out must drop the pinned selection: no text and no preview lines remain.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        frame = ClientHost.frame(320, 240, 0);
        assertEquals(List.of(), texts(frame));
        assertEquals(List.of(), buffer(frame, "fligcraft_golf:grader_preview"));
    }

    @Test
    void modelsFollowTheSurfaceAndTheFlagStandsOnIt() {
        BlockState fairway = GolfMod.FAIRWAY_BLOCK.get().defaultBlockState();
        // Corners 8, 12, 16 and 4 give top heights of 0.5, 0.75, 1.0 and 0.25 block; the ground
        // model has two top quads, four sides and a bottom.
        SculptedSurface slope = new SculptedSurface(8, 12, 16, 4);
        List<BakedQuad> quads = MC.getBlockRenderer().getBlockModel(fairway).getQuads(fairway, null, RandomSource.create(0),
                ModelData.builder().with(SculptedGroundBlockEntity.SURFACE, slope).build(), null);
        assertEquals(List.of(Direction.UP, Direction.UP, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN), faces(quads));
        assertEquals(Set.of(0.5F, 0.75F, 1.0F, 0.25F), Set.copyOf(heights(quads.subList(0, 2))));

        BlockState cap = GolfMod.courseCap(TerrainMaterial.FAIRWAY).defaultBlockState();
        // A cap over ground raised to 32 only at its north-west corner draws two top quads and
        // only the north and west sides, which touch that corner, peaking at (32 - 16) / 16 = 1.0.
        List<BakedQuad> capQuads = MC.getBlockRenderer().getBlockModel(cap).getQuads(cap, null, RandomSource.create(0),
                ModelData.builder().with(SculptedGroundBlockEntity.SURFACE, new SculptedSurface(32, 16, 16, 16)).build(), null);
        assertEquals(List.of(Direction.UP, Direction.UP, Direction.NORTH, Direction.WEST), faces(capQuads));
        assertEquals(1.0F, heights(capQuads).stream().max(Float::compare).orElseThrow());

        // Ground flat at 8 with a flag, drawn through a full frame rather than direct model quads.
        ground(POS, SculptedSurface.flat(8)).setFlag(true);
        List<Vertex> solid = ClientHost.frame(320, 240, 0).buffers().vertices(RenderType.solid());
        // The pole, two blocks tall, stands on the ground at half a block; the cup is a 16-piece disc just above it.
        assertEquals(64 + 0.5 + 2 - CAMERA.y, solid.stream().mapToDouble(v -> v.y).max().orElseThrow(), 1.0E-4);
        assertEquals(16 * 4, solid.stream().filter(v -> near(v.y, 64.502 - CAMERA.y)).count());
    }

    @Test
    void movingBallDrawsAFadingTrailAndAFarMarker() {
        GolfBallEntity ball = new GolfBallEntity(GolfMod.GOLF_BALL_ENTITY.get(), level);
        // Colour and shot count go into the ball from a tag before it joins the level.
        CompoundTag synced = new CompoundTag();
        synced.putInt("Color", DyeColor.RED.getId());
        synced.putInt("Shots", 1);
        ball.load(synced);
        level.addFreshEntity(ball);
        // Ten ticks at half a block each move the ball along +x to 4.5, giving the trail drawn
        // below.
        for (int tick = 0; tick < 10; tick++) {
            ball.setPos(tick * 0.5, 65, 0);
            level.tick();
        }
        ClientHost.Frame frame = ClientHost.frame(320, 240, 0);
        // The ball model's 24 vertices, six faces of four, carry the ball's colour 176, 46, 38.
        assertEquals(24, colored(frame.buffers().vertices(RenderType.entitySolid(GolfMod.id("textures/entity/golf_ball.png"))), 176, 46, 38).size());
        List<Vertex> trail = colored(buffer(frame, "fligcraft_golf:ball_trail_color"), 176, 46, 38);
        // The trail must have 18 vertices in that colour.
        assertEquals(9 * 2, trail.size());
        // Behind the ball (moving along +x), fading towards its oldest end.
        assertTrue(trail.stream().allMatch(v -> v.x <= 4.5 + 1.0E-4 - CAMERA.x));
        Vertex oldest = trail.stream().min((a, b) -> Float.compare(a.x, b.x)).orElseThrow();
        Vertex newest = trail.stream().max((a, b) -> Float.compare(a.x, b.x)).orElseThrow();
        // The newest end is fully opaque and the oldest fainter.
        assertTrue(oldest.alpha < newest.alpha && newest.alpha == 255, oldest.alpha + " " + newest.alpha);
        // With the camera near the ball, no far marker is drawn.
        assertEquals(List.of(), frame.buffers().vertices(RenderType.debugStructureQuads()));

        // With the camera 60 blocks away the marker appears: three quads of four vertices, four of
        // them in the ball's colour.
        MC.getEntityRenderDispatcher().camera.setPosition(new Vec3(60, 70, 0));
        List<Vertex> marker = ClientHost.frame(320, 240, 0).buffers().vertices(RenderType.debugStructureQuads());
        assertEquals(3 * 4, marker.size());
        assertEquals(4, colored(marker, 176, 46, 38).size());

        // Turning flight guides off must remove both the trail and the marker.
        GolfClientConfig.FLIGHT_GUIDES.set(false);
        frame = ClientHost.frame(320, 240, 0);
        assertEquals(List.of(), buffer(frame, "fligcraft_golf:ball_trail_color"));
        assertEquals(List.of(), frame.buffers().vertices(RenderType.debugStructureQuads()));
    }
}
