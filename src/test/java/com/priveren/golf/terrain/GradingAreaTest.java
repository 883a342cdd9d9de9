/*
 * Checks GradingArea against hand-computed anchor layouts. PLANE is a least-squares plane that may
 * miss anchors, while BLEND must pass through each one. The tests also check which anchors form
 * the boundary hull, containment on and just past hull edges, and the null result for rejected
 * anchor sets.
 */
package com.priveren.golf.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.terrain.TerrainGrading.Mode;

import java.util.List;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class GradingAreaTest {
    /**
     * Fixes y at 64 and the corner at north-west, so only x, z and height vary between anchors.
     */
    private static TerrainGrading.Anchor a(int x, int z, int height) { return new TerrainGrading.Anchor(new BlockPos(x, 64, z), SculptedSurface.Corner.NORTH_WEST, height); }

    @Test
    void squarePlaneIsTheLeastSquaresFitAndBlendMatchesEveryAnchor() {
        GradingArea area = GradingArea.create(List.of(a(0, 0, 0), a(2, 0, 0), a(2, 2, 0), a(0, 2, 64)));
        // Least squares through the four corners: 16 - 16x + 16z, missing each anchor by 16.
        assertEquals(16, area.height(Mode.PLANE, 0, 0));
        // The plane gives 16 - 16·2 = -16 here and 16 - 8 + 24 = 32 on the next line.
        assertEquals(-16, area.height(Mode.PLANE, 2, 0));
        assertEquals(32, area.height(Mode.PLANE, 0.5, 1.5));
        assertEquals(16, area.maxAnchorAdjustment(Mode.PLANE));
        // Mean value coordinates: exact at anchors, linear along edges, 36.67 (not bilinear 36) at (0.5, 1.5).
        assertEquals(0, area.maxAnchorAdjustment(Mode.BLEND));
        assertEquals(16, area.height(Mode.BLEND, 0, 0.5));
        // At the square's centre the four weights are equal by symmetry, so the height is 64 / 4 =
        // 16.
        assertEquals(16, area.height(Mode.BLEND, 1, 1));
        assertEquals(37, area.height(Mode.BLEND, 0.5, 1.5));
        assertTrue(area.contains(2, 2));
        assertFalse(area.contains(1, 2.1));
    }

    @Test
    void anInteriorAnchorLeavesTheHullAndBlendsByItsFan() {
        // (1, 1) lies inside the triangle of the other three (1 + 1 < 4), which leaves a
        // three-vertex hull.
        GradingArea area = GradingArea.create(List.of(a(0, 0, 0), a(4, 0, 0), a(1, 1, 48), a(0, 4, 0)));
        assertEquals(3, area.boundary().size());
        assertTrue(area.contains(3, 1));
        assertFalse(area.contains(3, 1.1));
        assertEquals(48, area.height(Mode.BLEND, 1, 1));
        // Least squares on a skewed layout: 12 - 2.18 (x - 1.25) - 2.18 (z - 1.25).
        assertEquals(9, area.height(Mode.PLANE, 4, 0));
        // Over the fan triangle (4,0), (0,4), (1,1), the point (2, 1) has weights 0.375, 0.125 and
        // 0.5, so its height is 0.5·48 = 24.
        assertEquals(24, area.height(Mode.BLEND, 2, 1));
        // A vertex on a hull edge stays on the boundary.
        assertEquals(4, GradingArea.create(List.of(a(0, 0, 0), a(2, 0, 0), a(4, 0, 0), a(2, 2, 0))).boundary().size());
        assertNull(GradingArea.create(List.of(a(0, 0, 0), a(4, 0, 0), a(0, 4, 0))));
        assertNull(GradingArea.create(List.of(a(0, 0, 0), a(4, 0, 0), a(0, 4, 0), new TerrainGrading.Anchor(new BlockPos(-1, 64, 3), SculptedSurface.Corner.SOUTH_EAST, 0))));
    }
}
