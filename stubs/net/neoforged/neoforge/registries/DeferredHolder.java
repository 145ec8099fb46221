// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

// A key whose entry is looked up in its registry once registration has run; equal to the entry's Holder.Reference.
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> holder() {
        if (holder == null) holder = ((Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry())).getHolderOrThrow(key);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public T get() { return (T) holder().value(); }

    public R value() { return holder().value(); }

    public boolean is(TagKey<R> tag) { return holder().is(tag); }

    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    public ResourceLocation getId() { return key.location(); }

    public ResourceKey<R> getKey() { return key; }

    public boolean equals(Object o) { return o == this || o instanceof Holder<?> h && unwrapKey().equals(h.unwrapKey()); }

    public int hashCode() { return key.hashCode(); }

    public String toString() { return "DeferredHolder{" + key + "}"; }
}
