// Stand-in for Minecraft's Items: only what the golf mod calls.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item RED_DYE = new DyeItem(DyeColor.RED, new Item.Properties());
    private Items() {}
}
