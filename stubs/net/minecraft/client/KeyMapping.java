// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client;

public class KeyMapping {
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {}

    public boolean isDown() { return isDown; }

    // A press also queues a click, as the keyboard handler does.
    public void setDown(boolean down) {
        if (down && !isDown) clickCount++;
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
