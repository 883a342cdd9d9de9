package com.priveren.golf.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A free-standing flag: a thin pole two blocks tall. Like the pole SculptedBallPhysics gives a
 * flagged cell, it only collides from 0.75 to 2 blocks above its base, so a ball can roll into the
 * cup beneath it.
 */
public class GolfFlagBlock extends Block {
    /**
     * Outline of a 1/16-block-wide pole, centred, two blocks tall, so it reaches into the block
     * above.
     */
    private static final VoxelShape POLE = Shapes.box(7.5 / 16.0, 0.0, 7.5 / 16.0, 8.5 / 16.0, 2.0, 8.5 / 16.0);
    /**
     * The outline keeps the full height, so the lower pole can still be aimed at.
     */
    private static final VoxelShape POLE_COLLISION = Shapes.box(7.5 / 16.0, 0.75, 7.5 / 16.0, 8.5 / 16.0, 2.0, 8.5 / 16.0);

    public GolfFlagBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return POLE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return POLE_COLLISION;
    }
}
