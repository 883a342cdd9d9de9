// Stand-in for Minecraft's LevelReader: only what the golf mod calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean hasChunk(int chunkX, int chunkZ);
}
