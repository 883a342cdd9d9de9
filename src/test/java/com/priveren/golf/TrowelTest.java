/*
 * Tests the terrain trowel on a 2 x 2 patch of full fairway whose four cells meet at one vertex,
 * the north-west corner of POS. Each test uses the trowel on a top face close to the corner it
 * aims at and reads corner heights, chat and action bar messages, and the item's step and mode.
 * Swap hands is the trowel's control key: alone it cycles the step, with sneak the mode.
 */
package com.priveren.golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.item.TerrainTrowelItem;
import com.priveren.golf.terrain.SculptedSurface;
import com.priveren.golf.terrain.TerrainMaterial;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import standin.Play;

class TrowelTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /** A 2 x 2 patch of flat fairway around the vertex at (0, 0), and a trowel in hand. */
    private static Course patch() {
        Course course = new Course();
        // POS and its west, north and north-west neighbours each touch the vertex at x 0, z 0,
        // each at a different corner.
        for (BlockPos pos : List.of(POS, POS.west(), POS.north(), POS.north().west())) course.ground(pos, GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.FULL);
        course.hold(new ItemStack(GolfMod.TERRAIN_TROWEL.get()));
        return course;
    }

    private static void swap(Course course, int times) {
        // Each press must return false: the trowel takes the key, so no items swap.
        for (int i = 0; i < times; i++) assertFalse(Play.swapHands(course.player));
    }

    @Test
    void joinedRaiseMovesTheSharedVertexAndSneakLowersIt() {
        Course course = patch();
        // A hit at (0.1, 0.1) targets POS's north-west corner; the default step of 1 raises it
        // from 16 to 17 and, in the default Joined mode, the same vertex in the three other cells,
        // four blocks in all.
        assertEquals(InteractionResult.CONSUME, course.useOnTop(POS, 0.1, 0.1));
        assertEquals(17, course.surface(POS).northWest());
        assertEquals(17, course.surface(POS.west()).northEast());
        assertEquals(17, course.surface(POS.north()).southWest());
        assertEquals(17, course.surface(POS.north().west()).southEast());
        assertEquals("Set North-west corner to 17 (4 blocks)", course.lastMessage());
        course.player.setShiftKeyDown(true);
        // Sneaking at (0.9, 0.1) on the west cell hits its north-east corner, the same vertex, and
        // lowers it back to 16 in every cell.
        course.useOnTop(POS.west(), 0.9, 0.1);
        assertEquals(SculptedSurface.FULL, course.surface(POS));
        assertEquals(SculptedSurface.FULL, course.surface(POS.north().west()));
    }

    @Test
    void swapHandsCyclesStepAndModeInsteadOfSwapping() {
        Course course = patch();
        // One press moves the step from 1 to 2 on the action bar; three more bring it back to 1.
        swap(course, 1);
        assertEquals("Trowel: Joined, step 2", course.lastMessage());
        assertTrue(course.player.messages.getLast().actionBar());
        swap(course, 3);
        assertEquals(1, TerrainTrowelItem.step(course.player.getMainHandItem()));
        course.player.setShiftKeyDown(true);
        // Sneak and swap keeps the step and moves the mode from Joined to Corner.
        swap(course, 1);
        assertEquals("Trowel: Corner, step 1", course.lastMessage());
        List<Component> tooltip = new ArrayList<>();
        course.player.getMainHandItem().getItem().appendHoverText(course.player.getMainHandItem(), Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Mode: Corner", "Step: 1", "Use on ground to raise a corner, sneak to lower it",
                "Swap hands to change the step", "Sneak and swap hands to change the mode"), tooltip.stream().map(Component::getString).toList());
        // An off-hand trowel acts only while the main hand holds no grader.
        ItemStack offhand = course.player.getMainHandItem();
        course.player.setItemInHand(InteractionHand.OFF_HAND, offhand);
        course.hold(new ItemStack(GolfMod.TERRAIN_GRADER.get()));
        swap(course, 1);
        assertEquals(TerrainTrowelItem.Mode.CORNER, TerrainTrowelItem.mode(offhand));
        course.hold(ItemStack.EMPTY);
        swap(course, 1);
        // Level follows Corner in the mode cycle once the main hand is empty.
        assertEquals(TerrainTrowelItem.Mode.LEVEL, TerrainTrowelItem.mode(offhand));
    }

    @Test
    void modesAndJoinedLayers() {
        Course course = patch();
        course.ground(POS.south(), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.FULL);
        course.ground(POS.south().above(), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.FULL);
        course.ground(POS.south().east().below(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(20, 16, 16, 16));
        course.ground(POS.east().below(), GolfMod.FAIRWAY_BLOCK.get(), new SculptedSurface(16, 16, 16, 31));
        // A lowered south-east vertex joins the lower cell a quarter block away, not the buried one
        // under the south stack, nor the lower cell further off.
        swap(course, 1);
        course.player.setShiftKeyDown(true);
        // Step 2, sneaking, at (0.9, 0.9): POS's south-east corner drops from 16 to 14, i.e. 64 +
        // 14/16. The east cell below had that vertex at 63 + 31/16, one sixteenth lower, and
        // follows to 63 + 30/16, the same height; the south-east cell below, at 63 + 20/16, and
        // the covered south cell stay put.
        course.useOnTop(POS, 0.9, 0.9);
        assertEquals(new SculptedSurface(16, 16, 14, 16), course.surface(POS));
        assertEquals(new SculptedSurface(16, 16, 16, 30), course.surface(POS.east().below()));
        assertEquals(SculptedSurface.FULL, course.surface(POS.south()));
        assertEquals(20, course.surface(POS.south().east().below()).northWest());
        course.player.setShiftKeyDown(true);
        // Two sneaking presses run Joined, Corner, Level; the test expects a Level hit at the
        // south-west corner to set all four corners to 18, that corner's 16 plus the step of 2,
        // and 18 spills into a new cap above.
        swap(course, 2);
        course.player.setShiftKeyDown(false);
        course.useOnTop(POS, 0.1, 0.9);
        assertEquals(new SculptedSurface(18, 18, 18, 18), course.surface(POS));
        assertSame(GolfMod.courseCap(TerrainMaterial.FAIRWAY), course.level.getBlockState(POS.above()).getBlock());
    }

    @Test
    void refusalsLeaveTheGroundAsItWas() {
        Course course = patch();
        // Two switches read by the lasting listener: the first cancels the place event, the second
        // rewrites POS to flat 15 during the edit; an array lets the test flip them after the
        // lambda captures it.
        boolean[] protect = new boolean[2];
        NeoForge.EVENT_BUS.addListener(BlockEvent.EntityPlaceEvent.class, event -> {
            if (event.getLevel() != course.level) return;
            if (protect[0]) event.setCanceled(true);
            if (protect[1]) course.ground(POS, GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(15));
        });
        protect[0] = true;
        course.useOnTop(POS, 0.1, 0.1);
        assertEquals("You may not edit here", course.lastMessage());
        protect[0] = false;
        // Adventure mode gets the same refusal as a cancelled event.
        course.player.setGameMode(GameType.ADVENTURE);
        course.useOnTop(POS, 0.1, 0.1);
        assertEquals("You may not edit here", course.lastMessage());
        course.player.setGameMode(GameType.SURVIVAL);
        protect[1] = true;
        // When the ground changes during the event, the edit must stop and ask for a retry.
        course.useOnTop(POS, 0.1, 0.1);
        assertEquals("The terrain changed, try again", course.lastMessage());
        protect[1] = false;
        // Restores POS, which the second switch left at flat 15.
        course.ground(POS, GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.FULL);
        // Raising past 16 needs the cell above, and stone there refuses the edit.
        course.set(POS.above(), Blocks.STONE);
        course.useOnTop(POS, 0.1, 0.1);
        assertEquals("The block above is in the way", course.lastMessage());
        course.level.removeBlock(POS.west(), false);
        course.level.removeBlock(POS.above(), false);
        // The west cell now sits one layer down at flat 32, so its north-east corner reaches 63 +
        // 32/16 = 65, level with POS's 16; joined to it, a raise by 1 would need 33, past the top.
        course.ground(POS.west().below(), GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(32));
        course.useOnTop(POS, 0.1, 0.1);
        assertEquals("Height out of range", course.lastMessage());
        course.player.setGameMode(GameType.SPECTATOR);
        // A spectator's use must fail, and every cell still present keeps its full surface through
        // all the refusals above.
        assertEquals(InteractionResult.FAIL, course.useOnTop(POS, 0.9, 0.9));
        for (BlockPos pos : List.of(POS, POS.north(), POS.north().west())) assertEquals(SculptedSurface.FULL, course.surface(pos));
        course.player.setGameMode(GameType.SURVIVAL);
        course.ground(POS, GolfMod.FAIRWAY_BLOCK.get(), SculptedSurface.flat(32));
        course.level.removeBlock(POS.north(), false);
        course.level.removeBlock(POS.north().west(), false);
        course.level.removeBlock(POS.west().below(), false);
        // Alone and already at 32, the south-east corner has no room to rise.
        course.useOnTop(POS, 0.9, 0.9);
        assertEquals("Already at height 32", course.lastMessage());
    }
}
