// Stand-in for Minecraft's Component: chat text that reads as plain text through getString().
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    String getString();
    Style getStyle();
    List<Component> getSiblings();
    MutableComponent copy();
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, args, true); }
    static MutableComponent literal(String text) { return new MutableComponent(text, new Object[0], false); }
}
