// Stand-in for Minecraft's SoundSource: only what the golf mod calls.
package net.minecraft.sounds;

public enum SoundSource { BLOCKS, PLAYERS, NEUTRAL }
