// Stand-in for Minecraft's ChatFormatting: the colours and formats the golf mod uses.
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA), GOLD(0xFFAA00), RED(0xFF5555), GREEN(0x55FF55), YELLOW(0xFFFF55), WHITE(0xFFFFFF), BOLD(null);

    private final Integer color;
    ChatFormatting(Integer color) { this.color = color; }
    public Integer getColor() { return color; }
    public boolean isFormat() { return color == null; }
}
