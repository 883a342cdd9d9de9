// Stand-in for Minecraft's LevelChunk: only the sky light sources the golf mod refreshes (no lighting is computed).
package net.minecraft.world.level.chunk;

public class LevelChunk {
    public SkyLightSources getSkyLightSources() { return new SkyLightSources(); }
    /**
     * Always false here; Minecraft reports whether sources changed.
     */
    public static class SkyLightSources { public boolean update(LevelChunk chunk, int x, int y, int z) { return false; } }
}
