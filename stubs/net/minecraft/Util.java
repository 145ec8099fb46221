// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft;

import java.util.UUID;

public class Util {
    public static final UUID NIL_UUID = new UUID(0, 0);
}
