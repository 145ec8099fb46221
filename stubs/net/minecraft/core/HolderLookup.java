// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    Stream<Holder.Reference<T>> listElements();

    public interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    public interface Provider {
        <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
        }
    }
}
