// Stand-in for Mojang's DataFixerUpper (not served here): only what this mod calls.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

// Codecs here read and write gson JsonElements only; a bad input throws JsonParseException.
public interface Codec<A> {
    Codec<Integer> INT = of(JsonElement::getAsInt, JsonPrimitive::new);
    /**
     * Numbers and strings pass through Boolean.parseBoolean here, so 1 decodes as false; the
     * library reads nonzero as true and rejects strings.
     */
    Codec<Boolean> BOOL = of(JsonElement::getAsBoolean, JsonPrimitive::new);

    A decode(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            public A decode(JsonElement json) {
                try {
                    return decoder.apply(json);
                } catch (RuntimeException e) {
                    throw e instanceof JsonParseException j ? j : new JsonParseException("Cannot decode " + json, e);
                }
            }

            public JsonElement encode(A value) { return encoder.apply(value); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(obj -> {
            if (!obj.has(name)) throw new JsonParseException("No key " + name + " in " + obj);
            return decode(obj.get(name));
        }, (value, obj) -> obj.add(name, encode(value)));
    }
}
