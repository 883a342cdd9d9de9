/*
 * Checks SculptedSurface, whose corner heights are in sixteenths of a block and ordered
 * north-west, north-east, south-east, south-west. It also checks TerrainPlacement, which fits a
 * cell's corners from its neighbours' votes and decides whether a surface rising past 16 fits
 * under the block above.
 */
package com.priveren.golf.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.Course;
import com.priveren.golf.GolfMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SurfaceRulesTest {
    @Test
    void cornersClampAndBothTrianglesInterpolate() {
        // -3 clamps up to 0 and 40 clamps down to 32.
        SculptedSurface surface = new SculptedSurface(-3, 40, 16, 8);
        assertEquals(new SculptedSurface(0, 32, 16, 8), surface);
        // x >= z uses the north-east triangle, x < z the south-west one.
        assertEquals((0 * 0.25 + 32 * 0.5 + 16 * 0.25) / 16, surface.heightAt(0.75, 0.25), 1e-9);
        // The weights are 1 - z, x and z - x on north-west, south-east and south-west, so the
        // height is (0 + 4 + 4) / 16 = 0.5.
        assertEquals((0 * 0.25 + 16 * 0.25 + 8 * 0.5) / 16, surface.heightAt(0.25, 0.75), 1e-9);
        // That triangle's height is 2x - z, so the normal is (-2, 1, 1) before normalising; the
        // other triangle's is 0.5x + 0.5z.
        assertEquals(new Vec3(-2, 1, 1).normalize(), surface.normalAt(0.75, 0.25));
        assertEquals(new Vec3(-0.5, 1, -0.5).normalize(), surface.normalAt(0.25, 0.75));
        // A three-value array yields FULL instead of a surface.
        assertEquals(SculptedSurface.FULL, SculptedSurface.fromArray(new int[] {1, 2, 3}));
    }

    @Test
    void overflowTrimsAndSlicesIntoGroundAndCap() {
        SculptedSurface surface = new SculptedSurface(24, 16, 8, 16);
        assertTrue(surface.hasOverflow());
        assertEquals(new SculptedSurface(16, 16, 8, 16), surface.trimOverflow());
        // The ground slice stops at one block; the cap slice's top is (24 - 16) / 16 = 0.5.
        assertEquals(1.0, surface.collisionSlice(false).bounds().maxY, 1e-9);
        assertEquals(0.5, surface.collisionSlice(true).bounds().maxY, 1e-9);
        assertTrue(SculptedSurface.FULL.collisionSlice(true).isEmpty());
        assertTrue(SculptedSurface.flat(0).collisionShape().isEmpty());
    }

    @Test
    void fitTakesMostVotesThenNearestTo16AndNearestLayer() {
        Course course = new Course();
        BlockPos pos = new BlockPos(0, 64, 0);
        // North-west vertex: two cells vote 10, one votes 20.
        course.ground(pos.west(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(16, 10, 16, 16));
        course.ground(pos.north().west(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(16, 16, 10, 16));
        // This cell votes twice: 20 from its south-west corner for the north-west vertex, and 6
        // from its south-east corner for the north-east vertex.
        course.ground(pos.north(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(16, 16, 6, 20));
        // North-east vertex: a tie between 6 and 20 goes to 20, the nearer to 16.
        course.ground(pos.north().east(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(16, 16, 16, 20));
        // South-east vertex: a cell on the same layer clears the vote of the one a layer below.
        course.ground(pos.south().below(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(16, 28, 16, 16));
        course.ground(pos.south().east(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(4, 16, 16, 16));
        SculptedSurface fitted = TerrainPlacement.fit(course.level, pos);
        assertEquals(10, fitted.northWest());
        assertEquals(20, fitted.northEast());
        assertEquals(4, fitted.southEast());
        assertEquals(16, fitted.southWest());
    }

    @Test
    void overflowFitsOnlyUnderAirOrACap() {
        Course course = new Course();
        BlockPos pos = new BlockPos(0, 64, 0);
        // 20 rises 4 sixteenths into the block above, so the test varies what that block is.
        SculptedSurface high = SculptedSurface.flat(20);
        assertTrue(TerrainPlacement.canFit(course.level, pos, high));
        course.set(pos.above(), Blocks.STONE);
        assertFalse(TerrainPlacement.canFit(course.level, pos, high));
        assertTrue(TerrainPlacement.canFit(course.level, pos, SculptedSurface.FULL));
        course.set(pos.above(), GolfMod.courseCap(TerrainMaterial.GREEN));
        assertTrue(TerrainPlacement.canFit(course.level, pos, high));
        assertFalse(TerrainPlacement.canFit(course.level, new BlockPos(0, 319, 0), high));
    }
}
