// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.util;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public enum Unit {
    INSTANCE;

    public static final Codec<Unit> CODEC = Codec.of(json -> INSTANCE, unit -> new JsonObject());
}
