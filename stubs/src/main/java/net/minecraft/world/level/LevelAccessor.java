// Stand-in for Minecraft's LevelAccessor: only what the golf mod calls.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {}
