// Stand-in for Minecraft's BooleanOp: the shape joins the golf mod uses (ONLY_SECOND = second minus first).
package net.minecraft.world.phys.shapes;

public enum BooleanOp { OR, AND, ONLY_SECOND }
