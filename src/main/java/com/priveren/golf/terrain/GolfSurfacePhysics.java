/*
 * Turns a block state into the four ball Response values and a shot power. Sculpted ground blocks
 * take every value from their TerrainMaterial. Any other block is classified by substrings of its
 * registry path, and loose sand or gravel paths get the lowest motion and shot power.
 */
package com.priveren.golf.terrain;

import com.priveren.golf.block.SculptedGroundBlock;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Direct sculpted-ground materials use their material physics. Every other block is classified from
 * its registry path.
 */
public final class GolfSurfacePhysics {

    private GolfSurfacePhysics() {}

    public static SculptedBallPhysics.Response response(BlockState state) {
        if (state.getBlock() instanceof SculptedGroundBlock ground) {
            TerrainMaterial material = ground.material();
            return new SculptedBallPhysics.Response(material.rollingRetention(), material.restitution(),
                    material.rollingResistance(), material.impactRetention());
        }

        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // The checks run in order, so a path containing both sand and ice still gets 0.50. Ice
        // alone gives 0.99 and anything else gives 0.90.
        double motion = loose(path) ? 0.50 : path.contains("ice") ? 0.99 : 0.90;
        // The first matching substring wins. A sandstone path contains both sand and stone, so it
        // gets 0.0 rather than 0.80, and concrete is tested before stone.
        double bounce = path.contains("sand")
                ? 0.0
                : path.contains("dirt") || path.contains("grass") || path.contains("soul")
                ? 0.30
                : path.contains("concrete")
                ? 0.90
                : path.contains("stone") || path.contains("brick") || path.contains("wood") || path.contains("plank")
                ? 0.80
                : 0.70;
        // Arguments follow the sculpted branch's order. Rolling resistance is zero here, and the
        // motion factor is reused as impact retention.
        return new SculptedBallPhysics.Response(motion, bounce, 0.0, motion);
    }

    public static double shotPower(BlockState state) {
        if (state.getBlock() instanceof SculptedGroundBlock ground) return ground.material().shotPower();
        // This uses the same loose test as response: 0.50 on sand or gravel paths and 0.70
        // otherwise.
        return loose(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath()) ? 0.50 : 0.70;
    }

    private static boolean loose(String path) {
        return path.contains("sand") || path.contains("gravel");
    }
}
