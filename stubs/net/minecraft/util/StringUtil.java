// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.util;

public class StringUtil {
    public static boolean isBlank(String s) { return s == null || s.isBlank(); }
}
