/*
 * Drives golf balls through a test Course from placement to rest and checks the path they take.
 * Each test first places a ball from the player's main hand. It then strikes the ball by setting
 * the player's rotation and sneak state and making an attack, and ticks the level with play, which
 * records one position per tick. bounces and maxX reduce that path to the figures the assertions
 * need, and balls finds golf-ball items dropped near a point. The tests cover rolling and flight
 * on each lie, slopes, rebounds, holing and where a holed ball goes, dyeing, creative mode and a
 * save/load round trip.
 */
package com.priveren.golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.terrain.SculptedSurface;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Play;

class BallTest {
    /**
     * A ball put on top of this block sits at y 64, as the first test asserts.
     */
    private static final BlockPos TEE = new BlockPos(0, 63, 0);

    /** Places the player with its eyes 2 blocks from the ball's centre, looking at it at yaw/pitch (yaw -90 is +x). */
    private static void aim(Course course, GolfBallEntity ball, float yaw, float pitch) {
        course.player.setYRot(yaw);
        course.player.setXRot(pitch);
        // getLookAngle depends on the rotation set just above, so rotation must come first.
        // Stepping back 2 blocks along the unit look vector from the ball's mid-height gives the
        // point the eyes must occupy.
        Vec3 eyes = ball.position().add(0, ball.getBbHeight() / 2, 0).subtract(course.player.getLookAngle().scale(2));
        // The eye offset (eye position minus foot position) is taken off so that the eyes, not the
        // feet, land on that point.
        course.player.setPos(eyes.subtract(course.player.getEyePosition().subtract(course.player.position())));
    }

    /** Strikes the ball with a left click, the player aiming at yaw/pitch, sneaking for a putt. */
    private static void strike(Course course, GolfBallEntity ball, float yaw, float pitch, boolean putt) {
        // Sneak is set before the attack because the ball records a putt from it, which later
        // tests read through putt().
        course.player.setShiftKeyDown(putt);
        aim(course, ball, yaw, pitch);
        // attack returns the entity the aim hit, so this fails if the ray hits ground or nothing
        // instead of the ball.
        assertEquals(ball, Play.attack(course.player));
    }

    /** Dyes the ball with a right click of the main hand, the player looking down at it. */
    private static void dye(Course course, GolfBallEntity ball) {
        // With pitch 45 the player looks down at the ball from above.
        aim(course, ball, 0, 45);
        Play.interact(course.player, InteractionHand.MAIN_HAND);
    }

    /** Ticks the level until the ball rests or is gone; returns its positions, the last one after 20 more ticks. */
    private static List<Vec3> play(Course course, GolfBallEntity ball) {
        List<Vec3> path = new ArrayList<>(List.of(ball.position()));
        // Stops after 600 ticks, when the ball is removed (holed), or when it is on the ground
        // with a movement exactly equal to zero, so resting must snap velocity to zero.
        for (int tick = 0; tick < 600 && ball.isAlive() && !(ball.onGround() && ball.getDeltaMovement().equals(Vec3.ZERO)); tick++) {
            course.level.tick();
            // path.get(i) is the position after i ticks, and index 0 is the start.
            path.add(ball.position());
        }
        // Twenty extra ticks show the rest is stable; a removed ball has no position worth
        // checking.
        for (int tick = 0; tick < 20; tick++) course.level.tick();
        if (ball.isAlive()) {
            assertEquals(path.getLast(), ball.position(), "the ball stays at rest");
        }
        return path;
    }

    /** The positions where the ball rises again after falling. */
    private static List<Vec3> bounces(List<Vec3> path) {
        List<Vec3> bounces = new ArrayList<>();
        boolean falling = false;
        for (int i = 1; i < path.size(); i++) {
            double dy = path.get(i).y - path.get(i - 1).y;
            // The 1e-9 threshold ignores floating-point noise, and flat rolling has dy 0, so it
            // neither starts nor ends a fall. For y 65, 64.5, 64, 64.3 the steps are -0.5, -0.5,
            // +0.3, so the point at y 64 is recorded.
            if (dy < -1e-9) falling = true;
            else if (dy > 1e-9 && falling) { bounces.add(path.get(i - 1)); falling = false; }
        }
        return bounces;
    }

    private static double maxX(List<Vec3> path) {
        // Never empty, because play always starts the path with the initial position.
        return path.stream().mapToDouble(p -> p.x).max().orElseThrow();
    }

    private static List<ItemEntity> balls(Course course, Vec3 near) {
        // A zero-size box grown by 1.5 gives a 3-block cube around near, and only item entities
        // carrying the golf ball item are kept.
        return course.level.getEntitiesOfClass(ItemEntity.class, new AABB(near, near).inflate(1.5)).stream()
                .filter(item -> item.getItem().is(GolfMod.GOLF_BALL_ITEM.get())).toList();
    }

    @Test
    void placedBallPuttedOnGreenRollsSlowsAndRests() {
        Course course = new Course();
        // A green 14 cells long in x and 3 wide in z, so a ball drifting slightly in z still has
        // ground.
        course.floor(GolfMod.PUTTING_GREEN_BLOCK.get(), -1, 12, 63, -1, 1);
        GolfBallEntity ball = course.placeBall(TEE, 0.5, 0.5);
        // Local 0.5, 0.5 on top of the block at y 63 puts the ball's position at the cell centre,
        // y 64.
        assertEquals(new Vec3(0.5, 64, 0.5), ball.position());
        // Placing used up the single ball item put in the hand.
        assertTrue(course.player.getMainHandItem().isEmpty());
        // Yaw -90 aims along +x with pitch 30 looking down, and sneaking makes it a putt.
        strike(course, ball, -90, 30, true);
        List<Vec3> path = play(course, ball);
        assertEquals(1, ball.shots());
        assertTrue(ball.putt());
        Vec3 rest = path.getLast();
        assertTrue(rest.x > 3 && rest.x < 10, "rolled a few blocks: " + rest.x);
        assertEquals(64, rest.y, 1e-4);
        // Aiming purely along x must leave z exactly at 0.5.
        assertEquals(0.5, rest.z, 1e-9);
        // Compares the step from tick 1 to tick 2 with the step from tick 9 to tick 10.
        assertTrue(path.get(2).x - path.get(1).x > path.get(10).x - path.get(9).x, "slows");
    }

    @Test
    void shotFliesBouncesAndRollsButSandTakesTheBounceOut() {
        Course fairway = new Course();
        // A long single row in z, so the ball can fly, bounce and roll in +x.
        fairway.floor(GolfMod.FAIRWAY_BLOCK.get(), -1, 90, 63, 0, 0);
        GolfBallEntity ball = fairway.placeBall(TEE, 0.5, 0.5);
        // Pitch -15 looks upward, lofting the ball.
        strike(fairway, ball, -90, -15, false);
        List<Vec3> path = play(fairway, ball);
        assertFalse(ball.putt());
        // Rising above 65.5 means the ball climbed more than 1.5 blocks over its resting height of
        // 64.
        assertTrue(path.stream().mapToDouble(p -> p.y).max().orElseThrow() > 65.5, "flies");
        double landed = bounces(path).getFirst().x, rolled = 0;
        // Sums x progress only over consecutive ticks that both lie on the ground at y 64, within
        // 1e-4, which is the distance rolled.
        for (int i = 1; i < path.size(); i++) if (Math.abs(path.get(i - 1).y - 64) < 1e-4 && Math.abs(path.get(i).y - 64) < 1e-4) rolled += path.get(i).x - path.get(i - 1).x;
        // Rest more than 10 blocks past the first landing shows the ball bounced onward before
        // rolling.
        assertTrue(path.getLast().x > landed + 10 && rolled > 1, "bounced on, then rolled " + rolled);

        Course bunker = new Course();
        bunker.floor(GolfMod.BUNKER_SAND_BLOCK.get(), -1, 40, 63, 0, 0);
        GolfBallEntity sandy = bunker.placeBall(TEE, 0.5, 0.5);
        strike(bunker, sandy, -90, -15, false);
        List<Vec3> sandPath = play(bunker, sandy);
        // On bunker sand the path has no rise after a fall, so the ball never bounces.
        assertEquals(List.of(), bounces(sandPath));
        assertEquals(64, sandPath.getLast().y, 1e-4);
        // The same shot from sand must stop short of half the fairway's first landing x.
        assertTrue(sandPath.getLast().x > 5 && sandPath.getLast().x < landed / 2, "half power: " + sandPath.getLast().x);
    }

    @Test
    void shotPowerDependsOnTheLie() {
        Course course = new Course();
        Block[] lies = {GolfMod.FAIRWAY_BLOCK.get(), GolfMod.PUTTING_GREEN_BLOCK.get(), GolfMod.ROUGH_BLOCK.get(),
                GolfMod.BUNKER_SAND_BLOCK.get(), Blocks.GRASS_BLOCK, Blocks.STONE, Blocks.SAND, Blocks.GRAVEL};
        // Power factors are paired by index with the lies above, so rough gives 0.85 times the
        // base speed.
        double[] power = {1, 1, 0.85, 0.5, 0.7, 0.7, 0.5, 0.5};
        for (int i = 0; i < lies.length; i++) {
            // Cells 4 blocks apart keep each lie's balls apart.
            BlockPos pos = new BlockPos(4 * i, 63, 0);
            course.set(pos, lies[i]);
            GolfBallEntity ball = course.placeBall(pos, 0.5, 0.5);
            strike(course, ball, -90, -45, false);
            // Only the speed's magnitude is checked, for example SHOT_SPEED * 0.5 on sand.
            assertEquals(GolfBallEntity.SHOT_SPEED * power[i], ball.getDeltaMovement().length(), 1e-9, lies[i].toString());
            // The struck ball has not been ticked and still sits at the cell centre, so the second
            // ball goes at local 0.2, 0.2 to stay clear of it.
            GolfBallEntity putt = course.placeBall(pos, 0.2, 0.2);
            strike(course, putt, -90, -45, true);
            // Even when aimed 45 degrees upward, a putt leaves as a horizontal +x speed of
            // PUTT_SPEED times the lie's factor.
            assertEquals(new Vec3(GolfBallEntity.PUTT_SPEED * power[i], 0, 0).distanceTo(putt.getDeltaMovement()), 0, 1e-9);
        }
    }

    @Test
    void ballRollsDownSlopeAndRestsWhereStaticFrictionHoldsIt() {
        Course course = new Course();
        // Two cells falling half a block each, then a long slope falling an eighth of a block per cell.
        for (int z = -1; z < 9; z++) {
            // Corners are given as nw, ne, se, sw in sixteenths, so this cell falls from 16/16 on
            // its west edge to 8/16 on its east edge.
            course.ground(new BlockPos(0, 64, z), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(16, 8, 8, 16));
            course.ground(new BlockPos(1, 64, z), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(8, 0, 0, 8));
            // For x 4 the corners are 10 and 8 sixteenths above y 63, 2/16 lower than cell 3.
            for (int x = 2; x < 10; x++)
                course.ground(new BlockPos(x, 63, z), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(18 - 2 * x, 16 - 2 * x, 16 - 2 * x, 18 - 2 * x));
        }
        GolfBallEntity ball = course.placeBall(new BlockPos(0, 64, 0), 0.25, 0.5);
        // Yaw 0 faces +z, so the putt pushes across the slope and any travel in x comes from
        // rolling down it.
        strike(course, ball, 0, 0, true);
        Vec3 rest = play(course, ball).getLast();
        assertTrue(rest.x > 2.5 && rest.x < 8, "rested partway down the gentle slope: " + rest.x);
        BlockPos cell = BlockPos.containing(rest.x, 63, rest.z);
        // heightAt takes coordinates local to the cell, and the resting ball's y must sit on the
        // sculpted surface within 0.01.
        assertEquals(63 + course.surface(cell).heightAt(rest.x - cell.getX(), rest.z - cell.getZ()), rest.y, 0.01);
    }

    @Test
    void ballReboundsOffStoneWallAndFlagPoles() {
        Course wall = new Course();
        wall.floor(GolfMod.PUTTING_GREEN_BLOCK.get(), -1, 8, 63, 0, 0);
        // A stone at x 3 puts a wall face across the green's row at x 3.
        wall.set(new BlockPos(3, 64, 0), Blocks.STONE);
        GolfBallEntity putt = wall.placeBall(TEE, 0.5, 0.5);
        strike(wall, putt, -90, 0, true);
        List<Vec3> path = play(wall, putt);
        // The ball's centre must get past 2.5 yet stay at least 0.0625 short of the face at x 3,
        // allowing 1e-6.
        assertTrue(maxX(path) <= 3 - 0.0625 + 1e-6 && maxX(path) > 2.5, "hit the wall: " + maxX(path));
        assertTrue(path.getLast().x < 2.5, "came back off the wall");

        // Runs once with a flag block and once with a flag stored on the floor cell itself.
        for (boolean block : new boolean[] {true, false}) {
            Course course = new Course();
            // The floor reaches back to x -40 so a ball rebounding in -x still lands on ground.
            course.floor(GolfMod.FAIRWAY_BLOCK.get(), -40, 20, 63, 0, 0);
            flag(course, 5, block);
            GolfBallEntity shot = course.placeBall(TEE, 0.5, 0.5);
            strike(course, shot, -90, -15, false);
            path = play(course, shot);
            // The pole sits on the cell centre at x 5.5, so the ball's centre must stop at least
            // 0.0625 short of it.
            assertTrue(maxX(path) <= 5.5 - 0.0625 + 1e-6 && maxX(path) > 4.5, "hit the pole: " + maxX(path));
            assertTrue(path.getLast().x < 4, "came back off the pole");
        }
    }

    /** A flag at x on the floor at y 63: a flag block above the floor, or the floor cell's own flag. */
    private static void flag(Course course, int x, boolean block) {
        // The else branch casts, so it only works where the floor cell is a sculpted ground block
        // with that block entity.
        if (block) course.set(new BlockPos(x, 64, 0), GolfMod.GOLF_FLAG_BLOCK.get());
        else ((SculptedGroundBlockEntity) course.level.getBlockEntity(new BlockPos(x, 63, 0))).setFlag(true);
    }

    @Test
    void slowBallOverFlaggedCellOrFlagBlockIsHoledAndReturned() {
        for (boolean block : new boolean[] {false, true}) {
            Course course = new Course();
            course.floor(GolfMod.PUTTING_GREEN_BLOCK.get(), -1, 10, 63, 0, 0);
            // The flag at x 4 puts the cup at the cell centre, x 4.5.
            flag(course, 4, block);
            GolfBallEntity ball = course.placeBall(TEE, 0.5, 0.5);
            strike(course, ball, -90, 0, true);
            List<Vec3> path = play(course, ball);
            assertFalse(ball.isAlive());
            assertEquals(4.5, path.getLast().x, 0.2);
            assertEquals("Holed in 1 shots!", course.lastMessage());
            // Slot 0 is empty because placing used the only ball, so the returned ball lands there
            // with a count of 1.
            assertEquals(1, course.player.getInventory().getItem(0).getCount());
            assertTrue(course.player.getInventory().getItem(0).is(GolfMod.GOLF_BALL_ITEM.get()));
        }

        // With the flag only one block from the tee, the putt is still fast over the cup, so it
        // must run on past x 4 and the ball stays in play.
        Course fast = new Course();
        fast.floor(GolfMod.PUTTING_GREEN_BLOCK.get(), -1, 10, 63, 0, 0);
        ((SculptedGroundBlockEntity) fast.level.getBlockEntity(new BlockPos(1, 63, 0))).setFlag(true);
        GolfBallEntity ball = fast.placeBall(TEE, 0.5, 0.5);
        strike(fast, ball, -90, 0, true);
        assertTrue(play(fast, ball).getLast().x > 4, "a fast ball runs over the cup");
        assertTrue(ball.isAlive());
    }

    @Test
    void holedBallIsDroppedAtFullOwnerOrAtCupForAbsentOwner() {
        for (boolean absent : new boolean[] {false, true}) {
            Course course = new Course();
            course.floor(GolfMod.PUTTING_GREEN_BLOCK.get(), -1, 10, 63, 0, 0);
            ((SculptedGroundBlockEntity) course.level.getBlockEntity(new BlockPos(4, 63, 0))).setFlag(true);
            GolfBallEntity ball = course.placeBall(TEE, 0.5, 0.5);
            strike(course, ball, -90, 0, true);
            // The owner is removed only after the strike, which needs the player. In the other
            // case all 36 main inventory slots are filled with full stacks, leaving no room for
            // the ball.
            if (absent) course.level.removeEntity(course.player);
            else for (int slot = 0; slot < 36; slot++) course.player.getInventory().setItem(slot, new ItemStack(Items.RED_DYE, 64));
            play(course, ball);
            assertFalse(ball.isAlive());
            // A full owner gets the ball dropped at their position, while an absent owner's ball
            // is dropped at the cup's centre.
            Vec3 at = absent ? new Vec3(4.5, 64, 0.5) : course.player.position();
            assertEquals(1, balls(course, at).size());
            // Only a present owner receives the holed message.
            assertEquals(absent ? 0 : 1, course.player.messages.size());
        }
    }

    @Test
    void dyeColoursBallAndCreativeKeepsBallAndDye() {
        Course course = new Course();
        // Stone gives the ball a block to sit on.
        course.set(TEE, Blocks.STONE);
        GolfBallEntity ball = course.placeBall(TEE, 0.5, 0.5);
        assertEquals(DyeColor.WHITE, ball.getColor());
        course.hold(new ItemStack(Items.RED_DYE, 2));
        dye(course, ball);
        assertEquals(DyeColor.RED, ball.getColor());
        // One of the two dyes is used.
        assertEquals(1, course.player.getMainHandItem().getCount());

        // instabuild is the creative ability, under which neither dye nor placed balls are
        // consumed.
        course.player.getAbilities().instabuild = true;
        dye(course, ball);
        assertEquals(1, course.player.getMainHandItem().getCount());
        ItemStack balls = new ItemStack(GolfMod.GOLF_BALL_ITEM.get(), 3);
        course.hold(balls);
        course.useOnTop(TEE, 0.2, 0.2);
        assertEquals(3, balls.getCount());
        // The first ball and the newly placed one both sit within a block of TEE.
        assertEquals(2, course.level.getEntitiesOfClass(GolfBallEntity.class, new AABB(TEE).inflate(1)).size());
    }

    @Test
    void ballSavesColourShotsPuttAndOwner() {
        Course course = new Course();
        course.set(TEE, Blocks.STONE);
        GolfBallEntity ball = course.placeBall(TEE, 0.5, 0.5);
        course.hold(new ItemStack(Items.RED_DYE));
        dye(course, ball);
        // Both strikes come before any tick, so the ball has not moved when it is saved and the
        // position comparison stays exact.
        strike(course, ball, -90, 0, false);
        strike(course, ball, -90, 0, true);
        GolfBallEntity loaded = GolfMod.GOLF_BALL_ENTITY.get().create(course.level);
        // saveWithoutId writes the entity's data to NBT and load reads it into a fresh entity of
        // the same type.
        loaded.load(ball.saveWithoutId(new CompoundTag()));
        assertEquals(DyeColor.RED, loaded.getColor());
        assertEquals(2, loaded.shots());
        // putt follows the latest strike, the sneaking one.
        assertTrue(loaded.putt());
        assertEquals(course.player.getUUID(), loaded.owner());
        assertEquals(ball.position(), loaded.position());
    }
}
