/*
 * Checks what registration gives the game: placing a fairway block item on stone yields a sculpted
 * ground block entity with a full surface and a FULL_CELL state of true, and the item is used up.
 * The creative-tab contents are also compared as ordered lists, so order as well as membership is
 * part of the rule.
 */
package com.priveren.golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.terrain.SculptedSurface;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Loader;

class GolfModTest {
    @Test
    void placedFairwayGetsFullSculptedGround() {
        Course course = new Course();
        BlockPos below = new BlockPos(0, 63, 0);
        course.set(below, Blocks.STONE);
        course.hold(new ItemStack(GolfMod.FAIRWAY_BLOCK.get()));
        // Clicks the top face of the stone, so the fairway goes into the cell above it.
        course.useOnTop(below, 0.5, 0.5);
        BlockPos pos = below.above();
        var ground = assertInstanceOf(SculptedGroundBlockEntity.class, course.level.getBlockEntity(pos));
        assertEquals(SculptedSurface.FULL, ground.surface());
        assertTrue(course.level.getBlockState(pos).getValue(SculptedGroundBlock.FULL_CELL));
        assertTrue(course.player.getMainHandItem().isEmpty());
    }

    @Test
    void groundBlocksAndToolsAreInTheGameCreativeTabs() {
        // The Course is built only for its side effect of loading the mod, which fills the
        // creative tabs read below.
        new Course();
        // List equality is ordered, so a reordering of the tab entries fails the test.
        assertEquals(List.of(GolfMod.FAIRWAY_BLOCK.get().asItem(), GolfMod.ROUGH_BLOCK.get().asItem(), GolfMod.PUTTING_GREEN_BLOCK.get().asItem(),
                GolfMod.BUNKER_SAND_BLOCK.get().asItem()), Loader.CREATIVE_TABS.get(CreativeModeTabs.BUILDING_BLOCKS));
        assertEquals(List.of(GolfMod.GOLF_FLAG_ITEM.get(), GolfMod.TERRAIN_TROWEL.get(), GolfMod.TERRAIN_GRADER.get(), GolfMod.GOLF_BALL_ITEM.get(),
                GolfMod.GOLF_BALL_TRACKER.get()), Loader.CREATIVE_TABS.get(CreativeModeTabs.TOOLS_AND_UTILITIES));
    }
}
