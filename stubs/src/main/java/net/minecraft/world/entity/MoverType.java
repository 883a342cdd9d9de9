// Stand-in for Minecraft's MoverType: only what the golf mod calls.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
