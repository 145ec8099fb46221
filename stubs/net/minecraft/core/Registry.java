// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

// id <-> value maps with one Holder.Reference per entry, and tag contents bound at start.
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private Map<TagKey<T>, List<Holder<T>>> tags = Map.of();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(ResourceKey.create(registry.key, id), value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> id, T value) {
        registry.register(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key, id), value);
    }

    /**
     * Registration stays open at any time here; the game freezes its registries after loading and
     * throws on any later register call.
     */
    public Holder.Reference<T> register(ResourceKey<T> id, T value) {
        if (byLocation.containsKey(id.location())) throw new IllegalStateException("Duplicate registration " + id);
        Holder.Reference<T> holder = new Holder.Reference<>(id, value);
        byLocation.put(id.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    /**
     * An unknown id gives null here in every registry, while the game's defaulted registries
     * answer it with their default value.
     */
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    public T get(ResourceKey<T> id) { return get(id.location()); }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) { return Optional.ofNullable(byLocation.get(id.location())); }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + id));
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    public Stream<Holder.Reference<T>> holders() { return byLocation.values().stream(); }

    public Iterator<T> iterator() { return holders().map(Holder.Reference::value).iterator(); }

    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return tags.getOrDefault(tag, List.of()); }

    public Optional<Holder<T>> getRandomElementOf(TagKey<T> tag, RandomSource random) {
        List<Holder<T>> list = tags.getOrDefault(tag, List.of());
        return list.isEmpty() ? Optional.empty() : Optional.of(list.get(random.nextInt(list.size())));
    }

    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        this.tags = Map.copyOf(tags);
        byLocation.values().forEach(holder -> holder.bindTags(
                tags.entrySet().stream().filter(e -> e.getValue().contains(holder)).map(Map.Entry::getKey).toList()));
    }

    public HolderLookup.RegistryLookup<T> asLookup() {
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return key; }

            public Stream<Holder.Reference<T>> listElements() { return holders(); }
        };
    }
}
