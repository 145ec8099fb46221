// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    // The side this game runs as; the start sets it before constructing the mod.
    public static Dist dist = Dist.CLIENT;
}
