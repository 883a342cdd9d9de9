/*
 * Tests the golf ball tracker: balls are placed for the course player and for a second player, the
 * tracker opens when the server player uses it, and the tests read the drawn rows, press its
 * buttons or send TrackerActionPayload straight to the server. Both tests clear the screen at the
 * end because the Minecraft instance is shared between tests.
 */
package com.priveren.golf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priveren.golf.client.GolfBallTrackerScreen;
import com.priveren.golf.entity.GolfBallEntity;
import com.priveren.golf.inventory.GolfBallTrackerMenu;
import com.priveren.golf.network.TrackerActionPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.Play;

class TrackerTest {
    /**
     * Puts stone at (x, 63, 0) and places a ball on its top centre, which the tracker then lists
     * at y 64.
     */
    private static GolfBallEntity place(Course course, ServerPlayer player, int x) {
        course.set(new BlockPos(x, 63, 0), Blocks.STONE);
        return course.placeBall(player, new BlockPos(x, 63, 0), 0.5, 0.5);
    }

    /** Two balls of the player and one of another player; returns them in that order. */
    private static List<GolfBallEntity> balls(Course course) {
        // A second player, added to the level, owns the third ball, which the tracker must leave
        // out.
        ServerPlayer other = new ServerPlayer(course.level);
        course.level.addFreshEntity(other);
        return List.of(place(course, course.player, 3), place(course, course.player, 6), place(course, other, 9));
    }

    private static GolfBallTrackerScreen open(Course course) {
        // Installs a fresh client level and local player on the shared Minecraft instance so the
        // tracker screen has somewhere to open.
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel client = new ClientLevel();
        minecraft.level = client;
        minecraft.player = new LocalPlayer(client);
        course.hold(new ItemStack(GolfMod.GOLF_BALL_TRACKER.get()));
        Play.useItem(course.player, InteractionHand.MAIN_HAND);
        return assertInstanceOf(GolfBallTrackerScreen.class, minecraft.screen);
    }

    @Test
    void trackerListsOwnBallsGoesToOneAndDeletesAnother() {
        Course course = new Course();
        var balls = balls(course);
        var screen = open(course);
        // Only drawn text containing "shots" is a ball row: two rows for the player's own balls,
        // none for the other player's ball at x 9.
        var lines = ClientHost.frame(320, 240, 0).graphics().drawn.stream().map(drawn -> drawn.text()).filter(text -> text.contains("shots")).toList();
        assertEquals(List.of("3, 64, 0: 0 shots", "6, 64, 0: 0 shots"), lines);
        // The first child moves the player onto the first ball and closes the menu, so the tracker
        // is reopened; its fourth child must then remove the second ball only.
        screen.children().get(0).onPress();
        assertEquals(balls.get(0).position(), course.player.position());
        assertNull(course.player.containerMenu);
        open(course).children().get(3).onPress();
        assertFalse(balls.get(1).isAlive());
        assertTrue(balls.get(0).isAlive());
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void staleMenuIdOrForeignBallDoesNothing() {
        Course course = new Course();
        var balls = balls(course);
        var menu = assertInstanceOf(GolfBallTrackerMenu.class, open(course).getMenu());
        // A container id one past the open menu's, and a ball owned by the other player, must both
        // be ignored: every ball lives and the menu stays open.
        PacketDistributor.sendToServer(new TrackerActionPayload(menu.containerId + 1, balls.get(0).getUUID(), true));
        PacketDistributor.sendToServer(new TrackerActionPayload(menu.containerId, balls.get(2).getUUID(), true));
        assertTrue(balls.get(0).isAlive());
        assertTrue(balls.get(2).isAlive());
        assertSame(GolfBallTrackerMenu.class, course.player.containerMenu.getClass());
        Minecraft.getInstance().setScreen(null);
    }
}
