// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package com.mojang.blaze3d.systems;

// No GL here: state calls do nothing, except the fog start, which is read back.
public class RenderSystem {
    private static float shaderFogStart;

    public static void assertOnRenderThread() {}
    public static void disableDepthTest() {}
    public static void enableDepthTest() {}
    public static float getShaderFogStart() { return shaderFogStart; }
    public static void setShaderFogStart(float start) { shaderFogStart = start; }
}
