/*
 * A menu with no slots that carries a fixed list of the balls a player owns. On the server,
 * entries(player) builds the list, write puts it in the buffer sent when the menu opens, and the
 * client constructor reads it back in the same order. Clicks on the screen come back as payloads
 * that call act, which checks the ball again before going to it or deleting it.
 */
package com.priveren.golf.inventory;

import com.priveren.golf.GolfMod;
import com.priveren.golf.entity.GolfBallEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** A menu with no slots listing the golf balls a player owns in their level. */
public class GolfBallTrackerMenu extends AbstractContainerMenu {
    public record Entry(UUID ballId, BlockPos pos, int shots) {
    }

    private final List<Entry> entries;

    /** The client menu, read from the extra data the server sent. */
    public GolfBallTrackerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(containerId, read(data));
    }

    public GolfBallTrackerMenu(int containerId, List<Entry> entries) {
        super(GolfMod.GOLF_BALL_TRACKER_MENU.get(), containerId);
        // List.copyOf gives an unmodifiable copy, so later changes to the passed list do not reach
        // the menu.
        this.entries = List.copyOf(entries);
    }

    public List<Entry> entries() {
        return entries;
    }

    /** Every golf ball in the player's level that the player owns. */
    public static List<Entry> entries(ServerPlayer player) {
        List<Entry> entries = new ArrayList<>();
        // Only the loaded entities of the player's current level are scanned, so balls in unloaded
        // chunks or other dimensions are not listed.
        for (var entity : player.serverLevel().getAllEntities()) {
            // The player's UUID comes first in the comparison, so a ball with a null owner simply
            // does not match.
            if (entity instanceof GolfBallEntity ball && player.getUUID().equals(ball.owner())) {
                entries.add(new Entry(ball.getUUID(), ball.blockPosition(), ball.shots()));
            }
        }
        return entries;
    }

    /**
     * Layout: entry count, then for each entry the UUID, x, y and z, and shots, with every integer
     * as a VarInt; read must follow the same order.
     */
    public static void write(RegistryFriendlyByteBuf buf, List<Entry> entries) {
        buf.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buf.writeUUID(entry.ballId());
            buf.writeVarInt(entry.pos().getX());
            buf.writeVarInt(entry.pos().getY());
            buf.writeVarInt(entry.pos().getZ());
            buf.writeVarInt(entry.shots());
        }
    }

    private static List<Entry> read(RegistryFriendlyByteBuf buf) {
        List<Entry> entries = new ArrayList<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            // Java evaluates arguments left to right, so x, y, z and then shots are read in the
            // order write sent them.
            entries.add(new Entry(buf.readUUID(), new BlockPos(buf.readVarInt(), buf.readVarInt(), buf.readVarInt()), buf.readVarInt()));
        }
        return entries;
    }

    /** Removes the player's own ball, or takes the player to it, then closes the menu. */
    public void act(ServerPlayer player, UUID ballId, boolean delete) {
        // The UUID comes from the client, so an id that is missing from this level, is not a ball,
        // or belongs to someone else is ignored and the menu stays open.
        if (!(player.serverLevel().getEntity(ballId) instanceof GolfBallEntity ball) || !player.getUUID().equals(ball.owner())) {
            return;
        }
        if (delete) {
            ball.discard();
        } else {
            // Teleports within the player's current level to the ball's exact position.
            player.teleportTo(ball.getX(), ball.getY(), ball.getZ());
        }
        player.closeContainer();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // With no slots there is nothing to shift-click.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Always valid, so the menu never closes itself because of distance or the item leaving
        // the hand.
        return true;
    }
}
