// Stand-in for Minecraft's LevelLightEngine: light updates are no-ops.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public void checkBlock(BlockPos pos) {}
}
