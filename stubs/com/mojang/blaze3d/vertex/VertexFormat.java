// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES }
}
