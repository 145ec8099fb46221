// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

// Colour, bold, italic and font; the other formats draw nothing here and are not kept.
public record Style(ChatFormatting color, boolean bold, boolean italic, ResourceLocation font) {
    public static final Style EMPTY = new Style(null, false, false, null);

    public Style withColor(ChatFormatting color) { return new Style(color, bold, italic, font); }

    public Style withFont(ResourceLocation font) { return new Style(color, bold, italic, font); }

    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        if (format.getColor() != null) return withColor(format);
        return new Style(color, bold || format == ChatFormatting.BOLD, italic || format == ChatFormatting.ITALIC, font);
    }
}
