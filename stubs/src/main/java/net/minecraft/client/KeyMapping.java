// Stand-in for Minecraft's KeyMapping: a binding known by the name of its key.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String key;

    public KeyMapping(String key) { this.key = key; }
    public Component getTranslatedKeyMessage() { return Component.literal(key); }
}
