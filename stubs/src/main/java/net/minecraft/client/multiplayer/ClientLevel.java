// Stand-in for Minecraft's ClientLevel: a client-side level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(true, OVERWORLD); }
    public void tick() { gameTime++; entities.values().forEach(e -> e.tick()); }
}
