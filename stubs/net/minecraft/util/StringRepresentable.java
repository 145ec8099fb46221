// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.util;

import java.util.Arrays;
import java.util.function.Supplier;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        // Throws on an unknown name, where Minecraft's enum codec returns a failed result.
        return Codec.of(json -> Arrays.stream(values.get()).filter(e -> e.getSerializedName().equals(json.getAsString())).findFirst()
                .orElseThrow(() -> new JsonParseException("Unknown element name: " + json)), e -> new JsonPrimitive(e.getSerializedName()));
    }
}
