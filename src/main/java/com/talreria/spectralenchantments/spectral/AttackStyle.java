package com.talreria.spectralenchantments.spectral;

/**
 * The style of a spectral melee attack, synced to the client so it can animate the entity.
 */
public enum AttackStyle {
    SLASH_H, // horizontal swing (default for melee weapons)
    SLASH_V, // vertical swing (axes)
    STAB,    // forward thrust (tridents and spears)
    SMASH,   // overhead smash (maces)
    BONK;    // weak clonk (anything else)

    /**
     * Cached once because values() returns a new array on every call.
     */
    private static final AttackStyle[] VALUES = values();

    public static AttackStyle byId(int id) {
        // Any id wraps into range. With five styles, 7 gives STAB and -1 gives BONK.
        return VALUES[Math.floorMod(id, VALUES.length)];
    }
}
