// Stand-in for Mojang's DataFixerUpper (not served here): only what this mod calls.
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Reads and writes Gson JsonObject directly, unlike DataFixerUpper, whose MapCodec works through
 * DynamicOps and returns DataResult.
 */
public abstract class MapCodec<A> {
    public abstract A decode(JsonObject json);

    public abstract void encode(A value, JsonObject json);

    public static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>() {
            public A decode(JsonObject json) { return decoder.apply(json); }

            public void encode(A value, JsonObject json) { encoder.accept(value, json); }
        };
    }

    public Codec<A> codec() {
        return Codec.of(json -> decode(json.getAsJsonObject()), value -> {
            JsonObject obj = new JsonObject();
            encode(value, obj);
            return obj;
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
