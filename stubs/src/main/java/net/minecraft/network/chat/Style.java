// Stand-in for Minecraft's Style: colour, bold, click and hover events.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, null, null);
    private final Integer color;
    private final boolean bold;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) { this.color = color; this.bold = bold; this.clickEvent = clickEvent; this.hoverEvent = hoverEvent; }
    public Integer getColor() { return color; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, bold, clickEvent, event); }
    /**
     * Only colour and bold are kept here, unlike Minecraft's Style.
     */
    Style applyFormat(ChatFormatting format) { return format.isFormat() ? new Style(color, bold || format == ChatFormatting.BOLD, clickEvent, hoverEvent) : new Style(format.getColor(), bold, clickEvent, hoverEvent); }
}
