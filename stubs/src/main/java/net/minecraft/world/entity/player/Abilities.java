// Stand-in for Minecraft's Abilities: only what the golf mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
