// Stand-in for Minecraft's LayeredDraw: only the HUD layer interface the golf mod implements.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker delta);
    }
}
