// Stand-in for Minecraft's DyeItem: only what the golf mod calls.
package net.minecraft.world.item;

public class DyeItem extends Item {
    private final DyeColor color;
    public DyeItem(DyeColor color, Properties properties) { super(properties); this.color = color; }
    public DyeColor getDyeColor() { return color; }
}
