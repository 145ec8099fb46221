// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public class AttachmentType<T> {
    final Supplier<T> defaultValue;
    final Codec<T> codec;
    final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /**
         * Unlike NeoForge, which throws when copyOnDeath comes before a serializer is set, this
         * stub accepts it in any order.
         */
        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
