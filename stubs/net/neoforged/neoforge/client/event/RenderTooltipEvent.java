// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    /**
     * Every argument is dropped here; NeoForge's event keeps the stack, graphics, position and
     * font and returns each through a getter.
     */
    protected RenderTooltipEvent(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font) {}

    public static class Color extends RenderTooltipEvent {
        private int background, borderStart, borderEnd;

        public Color(ItemStack stack, GuiGraphics graphics, int x, int y, Font font, int background, int borderStart, int borderEnd) {
            super(stack, graphics, x, y, font);
            this.background = background;
            this.borderStart = borderStart;
            this.borderEnd = borderEnd;
        }

        public void setBackground(int background) { this.background = background; }
        public void setBorderStart(int borderStart) { this.borderStart = borderStart; }
        public void setBorderEnd(int borderEnd) { this.borderEnd = borderEnd; }
    }
}
