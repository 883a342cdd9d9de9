/*
 * Checks sculpted ground blocks through a Course: each test places ground with a SculptedSurface
 * of four corner heights, then changes its surface, flag or neighbours and asserts on block
 * states, shapes, light, drops, saved data and entity positions. Corner heights count sixteenths
 * of a block, so 16 is the cell top and anything higher spills into a cap block in the cell above,
 * read here at POS.above(). The break listener stays on the global bus, so it first checks that
 * the event belongs to its own course's level.
 */
package com.priveren.golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.TerrainMaterial;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import standin.Play;

class GroundTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Gathers item entities within two blocks of POS and returns their item registry paths sorted,
     * so drops compare without depending on spawn order; an empty list means nothing dropped.
     */
    private static List<String> drops(Course course) {
        return course.level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(POS).inflate(2)).stream()
                .map(item -> BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).getPath()).sorted().toList();
    }

    @Test
    void groundOverflowsIntoCapAndBreaksWithIt() {
        Course course = new Course();
        // One corner at 24 rises 8 sixteenths above the cell, so a fairway cap must appear above
        // and report the ground's surface.
        var ground = course.ground(POS, GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(24, 16, 16, 16));
        BlockState cap = course.level.getBlockState(POS.above());
        assertSame(GolfMod.courseCap(TerrainMaterial.FAIRWAY), cap.getBlock());
        assertEquals(ground.surface(), course.surface(POS.above()));
        // The cap's outline peaks at (24 - 16) / 16 = 0.5 block.
        assertEquals(0.5, cap.getShape(course.level, POS.above()).bounds().maxY, 1e-9);
        // With every corner at 12 nothing passes the cell top, so the cap must go and FULL_CELL
        // must read false.
        ground.setSurface(SculptedSurface.flat(12));
        assertTrue(course.level.getBlockState(POS.above()).isAir());
        assertFalse(course.level.getBlockState(POS).getValue(SculptedGroundBlock.FULL_CELL));
        // Every corner at 32 fills the cap cell; breaking the ground must remove the cap too and
        // drop only the ground item and the flag, nothing for the cap.
        ground.setSurface(new SculptedSurface(32, 32, 32, 32));
        ground.setFlag(true);
        assertTrue(Play.breakBlock(course.player, POS));
        assertTrue(course.level.getBlockState(POS.above()).isAir());
        assertEquals(List.of("fairway", "golf_flag"), drops(course));
    }

    @Test
    void flagGoesIntoCellAndComesBack() {
        Course course = new Course();
        // Using the top centre of a full putting green with a flag in hand must store the flag in
        // the block entity instead of placing a block above, and use up the held flag.
        var ground = course.ground(POS, GolfMod.PUTTING_GREEN_BLOCK.get(), SculptedSurface.FULL);
        course.hold(new ItemStack(GolfMod.GOLF_FLAG_ITEM.get()));
        course.useOnTop(POS, 0.5, 0.5);
        assertTrue(ground.hasFlag());
        assertTrue(course.level.getBlockState(POS.above()).isAir());
        assertTrue(course.player.getMainHandItem().isEmpty());
        // Sneak-using the same spot must take the flag back into hotbar slot 0.
        course.player.setShiftKeyDown(true);
        course.useOnTop(POS, 0.5, 0.5);
        assertFalse(ground.hasFlag());
        assertSame(GolfMod.GOLF_FLAG_ITEM.get(), course.player.getInventory().getItem(0).getItem());
        // Away from sculpted ground the flag is an ordinary block item.
        course.player.setShiftKeyDown(false);
        course.set(POS.east(), Blocks.STONE);
        course.useOnTop(POS.east(), 0.5, 0.5);
        assertSame(GolfMod.GOLF_FLAG_BLOCK.get(), course.level.getBlockState(POS.east().above()).getBlock());
    }

    @Test
    void capBreaksTrimOrAreRefusedAndOrphansGo() {
        Course course = new Course();
        var ground = course.ground(POS, GolfMod.ROUGH_BLOCK.get(), new SculptedSurface(16, 28, 16, 16));
        BlockState cap = course.level.getBlockState(POS.above());
        // Pick-block on the cap, given a null hit result, must give the item of the ground block
        // below.
        var pick = cap.getCloneItemStack(null, course.level, POS.above(), course.player);
        assertSame(GolfMod.ROUGH_BLOCK.get().asItem(), pick.getItem());
        // Cancels breaks at POS, the ground under the cap, only while sneaking; the cap break just
        // below is refused too, so breaking a cap is checked as a break of the ground beneath it.
        NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, event -> {
            if (event.getLevel() == course.level && event.getPos().equals(POS) && course.player.isShiftKeyDown()) event.setCanceled(true);
        });
        course.player.setShiftKeyDown(true);
        assertFalse(Play.breakBlock(course.player, POS.above()));
        assertSame(cap, course.level.getBlockState(POS.above()));
        course.player.setShiftKeyDown(false);
        // An allowed cap break trims the overflow, leaving every corner at 16, and drops nothing.
        assertTrue(Play.breakBlock(course.player, POS.above()));
        assertEquals(SculptedSurface.FULL, ground.surface());
        assertEquals(List.of(), drops(course));
        // A cap with no overflowing ground below is removed on its scheduled tick.
        course.set(POS.above(), GolfMod.courseCap(TerrainMaterial.ROUGH));
        course.level.tick();
        assertTrue(course.level.getBlockState(POS.above()).isAir());
    }

    @Test
    void shapesAndLightFollowTheSurface() {
        Course course = new Course();
        // A surface of all zeros has no collision, an outline 1/64 block tall and lets all light
        // through.
        var ground = course.ground(POS, GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(0));
        BlockState state = course.level.getBlockState(POS);
        assertTrue(state.getCollisionShape(course.level, POS).isEmpty());
        assertEquals(1 / 64D, state.getShape(course.level, POS).bounds().maxY, 1e-9);
        assertEquals(0, state.getLightBlock(course.level, POS));
        // A full surface blocks light level 15 and collides up to the cell top.
        ground.setSurface(SculptedSurface.FULL);
        state = course.level.getBlockState(POS);
        assertEquals(15, state.getLightBlock(course.level, POS));
        assertEquals(1.0, state.getCollisionShape(course.level, POS).bounds().maxY, 1e-9);
        var ball = new GolfBallEntity(GolfMod.GOLF_BALL_ENTITY.get(), course.level);
        // For a collision context built from a golf ball, the same full ground must give an empty
        // collision shape.
        assertTrue(state.getCollisionShape(course.level, POS, CollisionContext.of(ball)).isEmpty());
    }

    @Test
    void surfaceAndFlagSurviveSaveAndReachTheClient() {
        Course course = new Course();
        // Four distinct corner values, so a save or sync that mixed up corners would fail the
        // equality checks.
        var ground = course.ground(POS, GolfMod.BUNKER_SAND_BLOCK.get(), new SculptedSurface(3, 9, 14, 20));
        ground.setFlag(true);
        // A fresh block entity on the same state, loaded from the saved tag, must read back both
        // the surface and the flag.
        var copy = new SculptedGroundBlockEntity(POS, ground.getBlockState());
        copy.loadWithComponents(ground.saveWithoutMetadata(HolderLookup.Provider.EMPTY), HolderLookup.Provider.EMPTY);
        assertEquals(ground.surface(), copy.surface());
        assertTrue(copy.hasFlag());
        // The client copy gets the block first and then the update packet's tag; surface and flag
        // must reach its model data, which the ground model reads.
        ClientLevel client = new ClientLevel();
        client.setBlock(POS, ground.getBlockState(), Block.UPDATE_ALL);
        var packet = ClientboundBlockEntityDataPacket.create(ground);
        var shown = (SculptedGroundBlockEntity) client.getBlockEntity(POS);
        shown.loadWithComponents(packet.getTag(), HolderLookup.Provider.EMPTY);
        assertEquals(ground.surface(), shown.getModelData().get(SculptedGroundBlockEntity.SURFACE));
        assertTrue(shown.getModelData().get(SculptedGroundBlockEntity.HAS_FLAG));
    }

    @Test
    void risingGroundLiftsWhatStandsInIt() {
        Course course = new Course();
        var ground = course.ground(POS, GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(8));
        // The player stands at 64.5, the flat 8 top at 64 + 8/16; raising to 12 must lift both
        // entities to 64 + 12/16 = 64.75.
        course.player.setPos(0.5, 64.5, 0.5);
        var ball = new GolfBallEntity(GolfMod.GOLF_BALL_ENTITY.get(), course.level);
        ball.setPos(0.25, 64.5, 0.25);
        course.level.addFreshEntity(ball);
        ground.setSurface(SculptedSurface.flat(12));
        assertEquals(64.75, course.player.getY(), 1e-6);
        assertEquals(64.75, ball.getY(), 1e-4);
        // At 24 the top lies in the cap cell at 64 + 24/16 = 65.5; raising to 28 must lift the
        // ball to 65.75, so lifting works through the cap as well.
        ground.setSurface(SculptedSurface.flat(24));
        ball.setPos(0.25, 65.5, 0.25);
        ground.setSurface(SculptedSurface.flat(28));
        assertEquals(65.75, ball.getY(), 1e-4);
    }
}
