// Stand-in for Minecraft's SoundEvents: only what the golf mod calls.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent GRAVEL_PLACE = new SoundEvent("block.gravel.place");
    private SoundEvents() {}
}
