/*
 * Puts a golf ball at the clicked point on the server and sets the clicking player as its owner.
 * Creative players keep the item; otherwise one is used up. The client only reports SUCCESS and
 * spawns nothing.
 */
package com.priveren.golf.item;

import com.priveren.golf.GolfMod;
import com.priveren.golf.entity.GolfBallEntity;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Puts a golf ball, owned by the user, at the clicked point of a block. */
public class GolfBallItem extends Item {
    public GolfBallItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        GolfBallEntity ball = GolfMod.GOLF_BALL_ENTITY.get().create(level);
        ball.setPos(context.getClickLocation());
        // Without a player the ball has no owner, so holing it drops the ball item instead of
        // returning it.
        ball.setOwner(player == null ? null : player.getUUID());
        level.addFreshEntity(ball);
        // One item is used up when there is no player or the player is not in creative mode.
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
