package com.priveren.golf.item;

import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Used on a sculpted ground cell without a flag, the flag goes into that cell; anywhere else it
 * places the flag block.
 */
public class GolfFlagItem extends BlockItem {
    public GolfFlagItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        SculptedGroundBlockEntity ground = SculptedGroundBlock.source(level, context.getClickedPos());
        // No sculpted cell, or one already flagged: the flag block is placed as usual.
        if (ground == null || ground.hasFlag()) {
            return super.useOn(context);
        }
        // The client only reports success; the server checks and sets the flag.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        // The same permissions the ground block asks before its flag is taken.
        if (player != null && (!level.mayInteract(player, ground.getBlockPos())
                || !player.mayUseItemAt(ground.getBlockPos(), context.getClickedFace(), context.getItemInHand()))) {
            return InteractionResult.FAIL;
        }
        // If setFlag refuses, the use fails and the stack is kept.
        if (!ground.setFlag(true)) {
            return InteractionResult.FAIL;
        }
        // Creative players keep the flag; otherwise one is used up.
        if (player == null || !player.getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
