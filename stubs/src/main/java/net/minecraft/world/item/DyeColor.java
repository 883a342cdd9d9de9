// Stand-in for Minecraft's DyeColor: the dye colours the golf mod and its tests use.
package net.minecraft.world.item;

public enum DyeColor {
    /**
     * RED's id here is 1, while Minecraft gives it 14.
     */
    WHITE(0xF9FFFE), RED(0xB02E26), BLUE(0x3C44AA);
    private final int color;
    DyeColor(int color) { this.color = color; }
    public int getId() { return ordinal(); }
    public static DyeColor byId(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }
    public int getTextureDiffuseColor() { return color; }
}
