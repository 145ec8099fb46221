// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth, guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
