// Stand-in for Minecraft's CreativeModeTab: a tab of the creative inventory, named only by its key here.
package net.minecraft.world.item;

public class CreativeModeTab {
}
