// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server.packs.repository;

public class Pack {
    public enum Position {
        TOP, BOTTOM
    }
}
