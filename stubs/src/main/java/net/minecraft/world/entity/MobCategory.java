// Stand-in for Minecraft's MobCategory: only what the golf mod calls.
package net.minecraft.world.entity;

public enum MobCategory { MISC }
