// Stand-in for Minecraft's Options: the settings and key mappings the golf mod reads.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public final KeyMapping keySwapOffhand = new KeyMapping("F"), keyShift = new KeyMapping("Left Shift"), keyUse = new KeyMapping("Right Button");
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() { return fov; }
}
