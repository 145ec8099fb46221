// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceKey<T> key) { return unwrapKey().filter(key::equals).isPresent(); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        public boolean is(TagKey<T> tag) { return false; }

        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    public static class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        /**
         * Tags start empty here, so is(tag) answers false before any binding; the game throws an
         * IllegalStateException when tags of an unbound reference are read.
         */
        private Set<TagKey<T>> tags = Set.of();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        public T value() { return value; }

        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        void bindTags(Collection<TagKey<T>> tags) { this.tags = Set.copyOf(tags); }

        public boolean equals(Object o) { return o == this || o instanceof Holder<?> h && unwrapKey().equals(h.unwrapKey()); }

        public int hashCode() { return key.hashCode(); }

        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
