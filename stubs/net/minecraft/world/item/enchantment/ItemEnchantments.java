// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

// Enchantment -> level, in insertion order.
public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    /**
     * Only the map is written, unlike Minecraft's codec, which follows the map with a boolean for
     * showing the enchantments in the tooltip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = StreamCodec.of((buf, value) -> {
        buf.writeVarInt(value.enchantments.size());
        value.enchantments.object2IntEntrySet().forEach(e -> {
            Enchantment.STREAM_CODEC.encode(buf, e.getKey());
            buf.writeVarInt(e.getIntValue());
        });
    }, buf -> {
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> map = new Object2IntLinkedOpenHashMap<>();
        for (int n = buf.readVarInt(); n > 0; n--) map.put(Enchantment.STREAM_CODEC.decode(buf), buf.readVarInt());
        return new ItemEnchantments(map);
    });

    final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

    /**
     * No range check on the levels here; Minecraft's constructor throws IllegalArgumentException
     * for any level outside 0 to 255, which also covers levels read from the stream.
     */
    ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments) { this.enchantments = enchantments; }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }

    public Set<Holder<Enchantment>> keySet() { return Collections.unmodifiableSet(enchantments.keySet()); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return Collections.unmodifiableSet(enchantments.object2IntEntrySet()); }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        enchantments.object2IntEntrySet().forEach(e -> json.addProperty(e.getKey().unwrapKey().orElseThrow().location().toString(), e.getIntValue()));
        return json;
    }

    public static ItemEnchantments fromJson(JsonElement json, HolderLookup.Provider registries) {
        Mutable result = new Mutable(EMPTY);
        HolderLookup.RegistryLookup<Enchantment> lookup = registries.lookupOrThrow(Registries.ENCHANTMENT);
        json.getAsJsonObject().entrySet().forEach(e -> lookup.listElements()
                .filter(holder -> holder.key().location().equals(ResourceLocation.parse(e.getKey())))
                .findFirst().ifPresent(holder -> result.set(holder, e.getValue().getAsInt())));
        return result.toImmutable();
    }

    public boolean equals(Object o) { return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments); }

    public int hashCode() { return enchantments.hashCode(); }

    public String toString() { return "ItemEnchantments" + enchantments; }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments from) { this.enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments); }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.removeInt(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) set(enchantment, level);
        }

        public void removeIf(Predicate<Holder<Enchantment>> filter) { enchantments.keySet().removeIf(filter); }

        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getInt(enchantment); }

        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments)); }
    }
}
