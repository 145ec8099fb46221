// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public Component overlayMessageString;

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessageString = message; }
}
