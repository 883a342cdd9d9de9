/*
 * On the server, builds one snapshot of the player's balls and opens the tracker menu with it. The
 * same list goes into the server menu and into the buffer the client menu reads, so both sides
 * show the same entries in the same order.
 */
package com.priveren.golf.item;

import com.priveren.golf.inventory.GolfBallTrackerMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Opens the ball tracker menu listing the user's golf balls. */
public class GolfBallTrackerItem extends Item {
    public GolfBallTrackerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer server) {
            // Taken once when the tracker is opened; later ball moves, shots or removals do not
            // show until it is opened again.
            var entries = GolfBallTrackerMenu.entries(server);
            server.openMenu(new SimpleMenuProvider((id, inventory, user) -> new GolfBallTrackerMenu(id, entries),
                    Component.translatable("container.fligcraft_golf.golf_ball_tracker")),
                    buf -> GolfBallTrackerMenu.write(buf, entries));
        }
        // Returns success on both sides, even on the client where nothing opens.
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
