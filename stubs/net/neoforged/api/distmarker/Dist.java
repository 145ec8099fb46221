// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() { return this == CLIENT; }
}
