/*
 * Derives corner heights for a sculpted ground block from the sculpted ground around it, and
 * checks whether a surface has room to rise. For each corner, fit lets sculpted sources in the
 * blocks sharing that corner point vote for a height in sixteenths above this block's base. The
 * most common height wins.
 */
package com.priveren.golf.terrain;

import com.priveren.golf.block.SculptedGroundBlock;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;

import java.util.Arrays;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class TerrainPlacement {
    private TerrainPlacement() {}
    public static SculptedSurface fit(Level level, BlockPos pos) {
        SculptedSurface result = SculptedSurface.FULL;
        for (SculptedSurface.Corner corner : SculptedSurface.Corner.values()) {
            int targetX = pos.getX() + corner.x;
            int targetZ = pos.getZ() + corner.z;
            // Votes are indexed by height in sixteenths relative to this block, 0 to 32. A source
            // one block down with a shared-corner height of 20 votes for -16 + 20 = 4.
            int[] votes = new int[33];
            int closest = Integer.MAX_VALUE;
            HashSet<BlockPos> neighbors = new HashSet<>();
            for (int x = targetX - 1; x <= targetX; x++) for (int z = targetZ - 1; z <= targetZ; z++) {
                if (x == pos.getX() && z == pos.getZ() || !level.hasChunk(x >> 4, z >> 4)) continue;
                SculptedSurface.Corner shared = SculptedSurface.Corner.nearest(targetX - x, targetZ - z);
                // The same level is tried first. A source at a smaller vertical distance clears
                // all earlier votes, so only the nearest layer counts.
                for (int dy : new int[] {0, -1, 1}) {
                    BlockPos candidate = new BlockPos(x, pos.getY() + dy, z);
                    if (level.isOutsideBuildHeight(candidate)) continue;
                    SculptedGroundBlockEntity source = SculptedGroundBlock.source(level, candidate);
                    // The set stops one source from voting twice when several candidate positions
                    // resolve to it.
                    if (source == null || !neighbors.add(source.getBlockPos())) continue;
                    int dyVertical = Math.abs(source.getBlockPos().getY() - pos.getY());
                    int height = (source.getBlockPos().getY() - pos.getY()) * 16 + source.surface().height(shared);
                    if (dyVertical > 1 || height < 0 || height > 32) continue;
                    if (dyVertical < closest) { closest = dyVertical; Arrays.fill(votes, 0); }
                    if (dyVertical == closest) votes[height]++;
                }
            }
            // Ties go to the height nearest 16, and a corner with no votes stays at 16.
            int best = 16;
            for (int i = 0; i < votes.length; i++) {
                if (votes[i] > votes[best] || votes[i] > 0 && votes[i] == votes[best]
                        && Math.abs(i - 16) < Math.abs(best - 16)) best = i;
            }
            result = result.withCorner(corner, best);
        }
        return result;
    }
    public static boolean canFit(Level level, BlockPos pos, SculptedSurface surface) {
        // Only a surface that rises past its block needs the space above to be air or a sculpted
        // cap.
        if (!surface.hasOverflow()) return true;
        BlockPos above = pos.above();
        if (level.isOutsideBuildHeight(above)) return false;
        BlockState state = level.getBlockState(above);
        return state.isAir() || state.getBlock() instanceof SculptedGroundBlock b && b.isCap();
    }
}
