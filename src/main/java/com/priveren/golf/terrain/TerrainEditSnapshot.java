/*
 * Records a position's block state, the state above it, its block entity and, for sculpted ground,
 * that entity's surface and flag, so matches can tell whether any of these changed in the level
 * since capture.
 */
package com.priveren.golf.terrain;

import com.priveren.golf.block.entity.SculptedGroundBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public record TerrainEditSnapshot(BlockPos pos, BlockState state, BlockState above, BlockEntity entity,
                                  SculptedSurface surface, boolean flag) {
    public static TerrainEditSnapshot capture(Level level, BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(pos);
        SculptedGroundBlockEntity source = entity instanceof SculptedGroundBlockEntity b ? b : null;
        return new TerrainEditSnapshot(pos.immutable(), level.getBlockState(pos), level.getBlockState(pos.above()),
                entity, source == null ? null : source.surface(), source != null && source.hasFlag());
    }
    public boolean matches(Level level) {
        // The block entity is compared by reference, so a replaced entity fails here even if its
        // data is equal.
        if (!state.equals(level.getBlockState(pos)) || !above.equals(level.getBlockState(pos.above()))
                || entity != level.getBlockEntity(pos)) return false;
        // Entities that are not sculpted ground pass on the checks above alone.
        return !(entity instanceof SculptedGroundBlockEntity source)
                || surface.equals(source.surface()) && flag == source.hasFlag();
    }
}
