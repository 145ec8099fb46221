// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
