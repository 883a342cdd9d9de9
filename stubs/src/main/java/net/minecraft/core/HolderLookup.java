// Stand-in for Minecraft's HolderLookup: only the Provider type the golf mod passes on.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
