/*
 * Exercises the terrain grader item through right clicks on ground cells, use in the air, swapping
 * hands and clicking chat buttons, and reads the results from the player's chat messages and the
 * cells' surfaces. Each test gets a fresh Course and grader, because JUnit makes a new instance
 * per test method by default, and the grader stays in the main hand unless a test swaps it.
 * Picking up to four anchors sends a preview, and using the item again or clicking a non-anchor
 * corner grades; sneaking undoes instead. Anchors live on the item stack and are read back through
 * TerrainGraderItem.anchors. surfaces() snapshots every non-cap cell, so a test can compare the
 * whole field before and after a grade, an undo or a refusal.
 */
package com.priveren.golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.item.TerrainGraderItem;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.SculptedSurface.Corner;
import com.priveren.golf.terrain.TerrainMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import standin.Play;

class GraderTest {
    private final Course c = new Course();
    private final ItemStack grader = new ItemStack(GolfMod.TERRAIN_GRADER.get());
    { c.hold(grader); }

    /**
     * Every cell helper works on the row at y 64.
     */
    private static BlockPos at(int x, int z) { return new BlockPos(x, 64, z); }
    /**
     * Corner heights are in sixteenths, given in nw, ne, se, sw order.
     */
    private static SculptedSurface s(int nw, int ne, int se, int sw) { return new SculptedSurface(nw, ne, se, sw); }

    /** Flat fairway cells at y 64 over x0..x1, z0..z1. */
    private void field(int x0, int z0, int x1, int z1, int height) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) c.ground(at(x, z), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(height));
    }
    private void shape(int x, int z, SculptedSurface surface) { c.ground(at(x, z), GolfMod.FAIRWAY_BLOCK.get(), surface); }

    /** Right-clicks the top of a cell near one of its corners. */
    private static void click(ServerPlayer player, BlockPos pos, Corner corner) {
        // Clicks at local 0.1 or 0.9, near the chosen corner: a corner with x 1 and z 0 clicks at
        // local x 0.9, z 0.1. The vertex taken is the cell position plus the corner offsets.
        Play.useItemOn(player, InteractionHand.MAIN_HAND, pos, new Vec3(pos.getX() + 0.1 + corner.x * 0.8, pos.getY() + 1, pos.getZ() + 0.1 + corner.z * 0.8), Direction.UP);
    }
    private void click(int x, int z, Corner corner) { click(c.player, at(x, z), corner); }
    /** Picks the corners of the 3 x 3 cell square 0..2 as anchors. */
    private void square() { click(0, 0, Corner.NORTH_WEST); click(2, 0, Corner.NORTH_EAST); click(2, 2, Corner.SOUTH_EAST); click(0, 2, Corner.SOUTH_WEST); }

    /**
     * Sneak is reset after the use so that later clicks do not undo.
     */
    private void useInAir(boolean sneak) { c.player.setShiftKeyDown(sneak); Play.useItem(c.player, InteractionHand.MAIN_HAND); c.player.setShiftKeyDown(false); }
    /**
     * back 0 is the latest message, and back 1 is the one before it.
     */
    private String message(int back) { return c.player.messages.get(c.player.messages.size() - 1 - back).text().getString(); }

    private Map<BlockPos, SculptedSurface> surfaces() {
        Map<BlockPos, SculptedSurface> map = new HashMap<>();
        // The cast assumes every block entity in the level is sculpted ground, and caps are left
        // out, so only real cells are compared.
        for (var entity : c.level.blockEntities()) if (!((SculptedGroundBlockEntity) entity).isCap()) map.put(entity.getBlockPos(), c.surface(entity.getBlockPos()));
        return map;
    }
    private void assertCapsFollowOverflow() {
        // A cell whose surface overflows its block must have a fairway course cap above it, and a
        // cell without overflow must not.
        surfaces().forEach((pos, surface) -> assertEquals(surface.hasOverflow(), c.level.getBlockState(pos.above()).is(GolfMod.courseCap(TerrainMaterial.FAIRWAY)), pos.toString()));
    }
    private int count(Item item) {
        int n = 0;
        // Sums counts over every slot, so stacks spread across slots are all counted.
        for (int i = 0; i < c.player.getInventory().getContainerSize(); i++) if (c.player.getInventory().getItem(i).is(item)) n += c.player.getInventory().getItem(i).getCount();
        return n;
    }

    @Test
    void selectsFourAnchorsPreviewsGradesAndUndoes() {
        // A flat ring of cells from -1 to 3 surrounds the 3 x 3 square, so cells outside it must
        // keep their old corners.
        field(-1, -1, 3, 3, 8);
        // Raising vertices (3, 0) and (3, 3) to 20 makes the anchors 8, 20, 20 and 8, which lie on
        // the plane 8 + 4x.
        shape(2, 0, s(8, 20, 8, 8));
        shape(2, 2, s(8, 8, 20, 8));
        Map<BlockPos, SculptedSurface> before = surfaces();
        click(0, 0, Corner.NORTH_WEST);
        // The reported height is 64 plus 8/16.
        assertEquals("Points: 1, latest at 0, 64.5, 0", c.lastMessage());
        click(2, 0, Corner.NORTH_EAST);
        click(2, 2, Corner.SOUTH_EAST);
        click(0, 2, Corner.SOUTH_WEST);
        // The anchors already lie on the plane, so none of them move.
        assertEquals("Area 3 x 3: 20 blocks to change, anchors move up to 0/16", c.lastMessage());
        // A click on a corner that is no anchor grades: the plane rises 4/16 per block from 8 at x 0 to 20 at x 3.
        c.useOnTop(at(1, 1), 0.5, 0.5);
        assertEquals("Graded 20 blocks, 0 skipped, 0 filled", c.lastMessage());
        // A completed grade clears the anchors from the stack.
        assertTrue(TerrainGraderItem.anchors(grader).isEmpty());
        assertEquals(SoundEvents.GRAVEL_PLACE, c.level.sounds.getLast().sound());
        before.forEach((pos, old) -> {
            for (Corner corner : Corner.values()) {
                int vx = pos.getX() + corner.x, vz = pos.getZ() + corner.z;
                // Vertices from 0 to 3 on both axes follow the plane, so the vertex at x 2 becomes
                // 16. Vertices owned by the ring cells outside keep their old height.
                boolean graded = vx >= 0 && vx <= 3 && vz >= 0 && vz <= 3;
                assertEquals(graded ? 8 + 4 * vx : old.height(corner), c.surface(pos).height(corner), pos + " " + corner);
            }
        });
        assertCapsFollowOverflow();
        useInAir(true);
        // Sneak use in the air undoes the grade and reports one change per changed cell.
        assertEquals("Undid 20 changes", c.lastMessage());
        assertEquals(before, surfaces());
        assertCapsFollowOverflow();
    }

    @Test
    void clicksCaptureUpdateAndRefuseAnchors() {
        field(0, 0, 2, 2, 8);
        shape(1, 0, s(4, 8, 8, 8));
        // A stone cell has no sculpted surface, so clicking it is refused.
        c.set(at(5, 5), Blocks.STONE);
        click(5, 5, Corner.NORTH_WEST);
        assertEquals("Aim at sculpted ground", c.lastMessage());
        // Both clicks hit the vertex (1, 0): the second one replaces the first.
        click(0, 0, Corner.NORTH_EAST);
        click(1, 0, Corner.NORTH_WEST);
        // The vertex's height is the nw corner of cell (1, 0), 4/16, giving 64.25.
        assertEquals("Points: 1, latest at 1, 64.25, 0", c.lastMessage());
        click(2, 0, Corner.NORTH_EAST);
        click(2, 2, Corner.SOUTH_EAST);
        click(0, 2, Corner.SOUTH_WEST);
        assertEquals(at(1, 0), TerrainGraderItem.anchors(grader).getFirst().source());
        // With four anchors, re-capturing an anchor whose ground changed updates it instead of grading.
        shape(2, 2, s(8, 8, 12, 8));
        click(2, 2, Corner.SOUTH_EAST);
        // message(1), because the preview follows the update message. The height 64.75 is 64 plus
        // the new 12/16.
        assertEquals("Points: 4, latest at 3, 64.75, 3", message(1));
        assertTrue(c.lastMessage().startsWith("Area 3 x 3:"));
        // A fifth column is never added: the click grades.
        click(1, 1, Corner.SOUTH_EAST);
        assertTrue(c.lastMessage().startsWith("Graded "), c.lastMessage());
        // Anchors picked in the nether are refused in the overworld.
        ServerLevel nether = new ServerLevel(Level.NETHER);
        ServerPlayer traveller = new ServerPlayer(nether);
        ItemStack netherGrader = new ItemStack(GolfMod.TERRAIN_GRADER.get());
        traveller.setItemInHand(InteractionHand.MAIN_HAND, netherGrader);
        nether.setBlock(at(0, 0), GolfMod.FAIRWAY_BLOCK.get().defaultBlockState(), 3);
        click(traveller, at(0, 0), Corner.NORTH_WEST);
        c.hold(netherGrader);
        click(1, 1, Corner.NORTH_WEST);
        // The refused click leaves the nether grader's single anchor as it was.
        assertEquals("Points are in another dimension ", c.lastMessage());
        assertEquals(1, TerrainGraderItem.anchors(netherGrader).size());
        // A stack carrying anchors but no selection id gets one on the server's inventory tick only.
        ItemStack given = new ItemStack(GolfMod.TERRAIN_GRADER.get()), client = given.copy();
        CustomData.update(DataComponents.CUSTOM_DATA, given, tag -> tag.putIntArray("TerrainGraderPoints", new int[] {0, 64, 0, 0, 1032}));
        CustomData.update(DataComponents.CUSTOM_DATA, client, tag -> tag.putIntArray("TerrainGraderPoints", new int[] {0, 64, 0, 0, 1032}));
        c.hold(given);
        LocalPlayer local = new LocalPlayer(new ClientLevel());
        local.setItemInHand(InteractionHand.MAIN_HAND, client);
        // The server player and the client player each tick their own held stack.
        c.player.tick();
        local.tick();
        assertNotNull(TerrainGraderItem.selectionId(given));
        assertNull(TerrainGraderItem.selectionId(client));
    }

    @Test
    void swapHandsClearsOrCyclesModeAndBlendKeepsAnInteriorAnchor() {
        // Raising the se corner of cell (0, 0) lifts vertex (1, 1) to 12 while the rest of the
        // field stays at 4.
        field(0, 0, 3, 3, 4);
        shape(0, 0, s(4, 4, 12, 4));
        click(0, 0, Corner.NORTH_WEST);
        click(3, 0, Corner.NORTH_EAST);
        // With a grader in hand, swapping returns false and clears the points instead; the grader
        // stays in the main hand.
        assertFalse(Play.swapHands(c.player));
        assertEquals("Points cleared", c.lastMessage());
        assertSame(grader, c.player.getMainHandItem());
        assertTrue(TerrainGraderItem.anchors(grader).isEmpty());
        // A triangle (0,0) (4,0) (0,4) at 4/16 with an interior anchor (1,1) at 12/16.
        click(0, 0, Corner.NORTH_WEST);
        click(3, 0, Corner.NORTH_EAST);
        click(0, 3, Corner.SOUTH_WEST);
        click(0, 0, Corner.SOUTH_EAST);
        assertTrue(c.lastMessage().endsWith("anchors move up to 6/16"), c.lastMessage());
        // Sneaking while swapping cycles the mode instead of clearing, and a preview is sent
        // again.
        c.player.setShiftKeyDown(true);
        assertFalse(Play.swapHands(c.player));
        c.player.setShiftKeyDown(false);
        // The mode message comes just before the refreshed preview.
        assertEquals("Grader: Blend, 4 points", message(1));
        assertTrue(c.lastMessage().endsWith("anchors move up to 0/16"), c.lastMessage());
        List<Component> tooltip = new ArrayList<>();
        grader.getItem().appendHoverText(grader, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Grader: Blend, 4 points", "Use on ground to pick up to four points", "Use again to grade the area",
                "Sneak and use to undo", "Swap hands to clear the points", "Sneak and swap hands to change the mode"), tooltip.stream().map(Component::getString).toList());
        useInAir(false);
        // Cell (1, 0) has corners at vertices (1, 0), (2, 0), (2, 1) and (1, 1). The interior
        // anchor keeps 12 at (1, 1) and vertex (2, 1) blends to 8.
        assertEquals(s(4, 4, 8, 12), c.surface(at(1, 0)));
        assertEquals(12, c.surface(at(1, 1)).northWest());
        // Without a grader the hands swap.
        c.hold(new ItemStack(Blocks.STONE));
        // Without a grader, swapping goes ahead and returns true.
        assertTrue(Play.swapHands(c.player));
    }

    @Test
    void refusedGradesLeaveTheWorldUnchanged() {
        field(0, 0, 2, 2, 8);
        shape(2, 2, s(8, 8, 12, 8));
        click(0, 0, Corner.NORTH_WEST);
        click(2, 0, Corner.NORTH_EAST);
        // Only two anchors have been picked.
        refuse("Pick four points, not all in one line ");
        // These points are at vertices (0, 0), (3, 0), (1, 0) and (2, 0), all on z 0, so they lie
        // in one line.
        click(1, 0, Corner.NORTH_WEST);
        click(2, 0, Corner.NORTH_WEST);
        refuse("Pick four points, not all in one line ");
        // Swapping hands clears the points before the next case.
        Play.swapHands(c.player);
        square();
        // The ground is changed after the preview, so the grade finds different terrain.
        shape(2, 0, s(8, 9, 8, 8));
        refuse("Terrain changed at 2, 64, 0");
        Play.swapHands(c.player);
        // A second cell two above (0, 0) gives the same column a higher layer for an anchor.
        c.ground(at(0, 0).above(2), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(8));
        click(0, 0, Corner.NORTH_WEST);
        click(c.player, at(0, 0).above(2), Corner.NORTH_EAST);
        click(2, 2, Corner.SOUTH_EAST);
        click(0, 2, Corner.SOUTH_WEST);
        refuse("Two layers in one column at 0, 66, 0");
        Play.swapHands(c.player);
        c.level.removeBlock(at(0, 0).above(2), false);
        Level level = c.level;
        // The listener cancels block placement events in this level only, so every cell write of
        // the grade is refused.
        NeoForge.EVENT_BUS.addListener(BlockEvent.EntityPlaceEvent.class, event -> { if (event.getLevel() == level) event.setCanceled(true); });
        square();
        refuse("Protected at ");
        Play.swapHands(c.player);
        c.ground(at(64, 0), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(8));
        click(0, 0, Corner.NORTH_WEST);
        click(0, 0, Corner.SOUTH_WEST);
        // The anchor vertices span x 0 to 65, more than the 64-block limit.
        click(64, 0, Corner.NORTH_EAST);
        click(64, 0, Corner.SOUTH_EAST);
        refuse("Area too large (max 64 x 64) ");
        Play.swapHands(c.player);
        square();
        c.level.unloadChunk(-1, -1);
        refuse("Not loaded at -1, 0, -1");
    }

    /**
     * A refusal must send its message and leave every surface exactly as it was.
     */
    private void refuse(String message) {
        Map<BlockPos, SculptedSurface> before = surfaces();
        useInAir(false);
        assertTrue(c.lastMessage().startsWith(message), c.lastMessage());
        assertEquals(before, surfaces());
    }

    @Test
    void rangeAndBlockedCellsOfferAPartialGrade() {
        // The plane rises from 8 at x 0 to 20 at x 3; a stone blocks the overflow of cell (2, 1)
        // and cell (0, 1) lies two layers down, out of reach of the planned corners.
        field(0, 0, 2, 2, 8);
        // The plane rises 4/16 per block, as in the first test.
        shape(2, 0, s(8, 20, 8, 8));
        shape(2, 2, s(8, 8, 20, 8));
        c.set(at(2, 1).above(), Blocks.STONE);
        c.level.removeBlock(at(0, 1), false);
        c.ground(at(0, 1).below(2), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.FULL);
        square();
        // Only the first of the two problems is named, followed by a button offering a partial
        // grade.
        assertEquals("2 problems, first: Height out of range at 0, 62, 1\n[Grade what can be graded]", c.lastMessage());
    }

    @Test
    void confirmButtonGradesFillsWhatThePlayerCanPayForAndUndoRefunds() throws CommandSyntaxException {
        // Cell (1, 1) is a hole that can be filled; cell (2, 1) is a hole under a stone that cannot.
        field(0, 0, 2, 2, 8);
        // Here the plane rises 2/16 per block, so the vertex heights at x 0 to 3 are 8, 10, 12 and
        // 14.
        shape(2, 0, s(8, 14, 8, 8));
        shape(2, 2, s(8, 8, 14, 8));
        c.level.removeBlock(at(1, 1), false);
        c.level.removeBlock(at(2, 1), false);
        c.set(at(2, 1).above(), Blocks.STONE);
        square();
        // The Component is kept so that its button can be clicked through clickChat.
        Component failure = Course.last(c.player);
        assertEquals("2 problems, first: No sculpted ground at 1, 64, 1\n[Grade what can be graded]", failure.getString());
        // Without fairway in the inventory the fill is skipped for lack of material.
        assertEquals(1, Play.clickChat(c.player, failure));
        // Of the 9 cells, the 2 holes are skipped and 7 are graded.
        assertEquals("Graded 7 blocks, skipped 2, filled 0", c.lastMessage());
        assertTrue(c.level.getBlockState(at(1, 1)).isAir());
        Item fairway = GolfMod.FAIRWAY_BLOCK.get().asItem();
        c.player.getInventory().add(new ItemStack(fairway));
        square();
        failure = Course.last(c.player);
        // After the first partial grade, resetting cell (0, 1) to flat 8 makes the new preview's
        // plan stale.
        shape(0, 1, SculptedSurface.flat(8));
        assertEquals(0, Play.clickChat(c.player, failure));
        // The refusal comes before a renewed preview, hence message(1).
        assertEquals("The plan changed, check it again ", message(1));
        Component renewed = Course.last(c.player);
        // The first button's token was replaced by the new preview's.
        assertEquals(0, Play.clickChat(c.player, failure));
        assertEquals("This confirmation expired ", c.lastMessage());
        assertEquals(1, Play.clickChat(c.player, renewed));
        // Only cell (0, 1) is off the plane. The hole under the stone is skipped and the other
        // hole is filled with the one fairway item.
        assertEquals("Graded 1 blocks (1 skipped) and filled 1 gaps", c.lastMessage());
        assertEquals(0, count(fairway));
        assertTrue(c.level.getBlockState(at(1, 1)).is(GolfMod.FAIRWAY_BLOCK.get()));
        // The filled cell takes the plane heights at x 1 and 2, 10 and 12.
        assertEquals(s(10, 12, 12, 10), c.surface(at(1, 1)));
        assertEquals(s(8, 10, 10, 8), c.surface(at(0, 1)));
        useInAir(true);
        // The undo reverses both the fill and the regrade of (0, 1), refunds the fairway and
        // restores the surface this grade replaced.
        assertEquals("Undid 2 changes", c.lastMessage());
        assertTrue(c.level.getBlockState(at(1, 1)).isAir());
        assertEquals(SculptedSurface.flat(8), c.surface(at(0, 1)));
        assertEquals(1, count(fairway));
    }

    @Test
    void undoNeedsAGradeOfThisPlayerInThisDimension() {
        field(0, 0, 2, 2, 8);
        shape(2, 2, s(8, 8, 12, 8));
        Map<BlockPos, SculptedSurface> before = surfaces();
        c.player.setShiftKeyDown(true);
        // A sneaking click with no grade to undo reports that and adds no anchor.
        click(1, 1, Corner.NORTH_WEST);
        assertEquals("Nothing to undo ", c.lastMessage());
        assertTrue(TerrainGraderItem.anchors(grader).isEmpty());
        c.player.setShiftKeyDown(false);
        square();
        useInAir(false);
        assertTrue(c.lastMessage().startsWith("Graded "), c.lastMessage());
        // The stand-in player cannot travel, so the game's call is made with the level the player would be in.
        c.player.setShiftKeyDown(true);
        grader.use(new ServerLevel(Level.NETHER), c.player, InteractionHand.MAIN_HAND);
        assertEquals("The undo is in another dimension ", c.lastMessage());
        // In the player's own dimension the undo restores the field.
        useInAir(true);
        assertEquals(before, surfaces());
        // The undo record is used up, so a second undo finds nothing.
        useInAir(true);
        assertEquals("Nothing to undo ", c.lastMessage());
    }
}
