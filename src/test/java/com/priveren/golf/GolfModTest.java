package com.priveren.golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.terrain.SculptedSurface;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class GolfModTest {
    @Test
    void placedFairwayGetsFullSculptedGround() {
        Course course = new Course();
        BlockPos below = new BlockPos(0, 63, 0);
        course.set(below, Blocks.STONE);
        course.hold(new ItemStack(GolfMod.FAIRWAY_BLOCK.get()));
        course.useOnTop(below, 0.5, 0.5);
        BlockPos pos = below.above();
        var ground = assertInstanceOf(SculptedGroundBlockEntity.class, course.level.getBlockEntity(pos));
        assertEquals(SculptedSurface.FULL, ground.surface());
        assertTrue(course.level.getBlockState(pos).getValue(SculptedGroundBlock.FULL_CELL));
        assertTrue(course.player.getMainHandItem().isEmpty());
    }
}
