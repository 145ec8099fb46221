// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// Keeps text, cursor, focus, filter and responder; typing, backspace/delete and cursor keys work.
// Drawing (colour, shadow) does nothing.
public class EditBox implements GuiEventListener, Renderable {
    private final Font font;
    private final int x, y, width, height;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean focused;
    private boolean bordered = true;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getValue() { return value; }
    public int getX() { return x; }
    public void setCursorPosition(int pos) { cursorPos = Math.clamp(pos, 0, value.length()); }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }
    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) {}
    public void setTextShadow(boolean shadow) {}
    @Override public void setFocused(boolean focused) { this.focused = focused; }
    @Override public boolean isFocused() { return focused; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            setCursorPosition(cursorPos);
            changed();
        }
    }

    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        text.chars().filter(c -> allowed((char) c)).forEach(c -> clean.append((char) c));
        // No selection is kept, so inserted text never replaces a highlighted range as in the
        // game; the text is cut to the room left under maxLength.
        String add = clean.substring(0, Math.min(clean.length(), maxLength - value.length()));
        String next = value.substring(0, cursorPos) + add + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += add.length();
        changed();
    }

    // Deletes count characters after the cursor, or before it when count is negative.
    public void deleteChars(int count) {
        int from = Math.clamp(Math.min(cursorPos, cursorPos + count), 0, value.length());
        int to = Math.clamp(Math.max(cursorPos, cursorPos + count), 0, value.length());
        String next = value.substring(0, from) + value.substring(to);
        if (from == to || !filter.test(next)) return;
        value = next;
        cursorPos = from;
        changed();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Modifiers are ignored: there is no Shift selection, no Ctrl word jump or word delete,
        // and no select-all, copy, cut or paste, all of which the game handles.
        if (!focused) return false;
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case GLFW.GLFW_KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case GLFW.GLFW_KEY_HOME -> setCursorPosition(0);
            case GLFW.GLFW_KEY_END -> setCursorPosition(value.length());
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!focused || !allowed(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // No scroll offset is applied, so with text wider than the box a click lands as if the
        // text began at the left edge; at 6 pixels a character, a click 20 pixels past the border
        // gives 3 characters, cursor 3.
        setCursorPosition(font.plainSubstrByWidth(value, (int) mouseX - x - (bordered ? 4 : 0)).length());
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    private static boolean allowed(char c) { return c >= ' ' && c != 127 && c != '\u00a7'; }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}
