// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntToDoubleFunction;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// An enchantment as its data file defines it; effects are kept as far as the value effects go.
public record Enchantment(Component description, Targets<Item> supportedItems, int weight, int maxLevel, Cost minCost, Cost maxCost,
        int anvilCost, List<String> slots, Targets<Enchantment> exclusiveSet, Map<DataComponentType<?>, List<ValueEffect>> effects) {
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<Enchantment>> STREAM_CODEC = ByteBufCodecs.holderRegistry(Registries.ENCHANTMENT);
    // Data files are read, never written back.
    public static final Codec<Enchantment> DIRECT_CODEC = Codec.of(Enchantment::fromJson, e -> {
        // Minecraft's direct codec encodes enchantments as well; any attempt to encode through
        // this one throws.
        throw new IllegalStateException("Enchantments are not encoded");
    });

    public static Enchantment fromJson(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        JsonElement text = json.get("description");
        // Only a plain string, a translate key or a text field is read, dropping styles and
        // arguments, whereas Minecraft decodes the full text component.
        Component description = text.isJsonPrimitive() ? Component.literal(text.getAsString())
                : text.getAsJsonObject().has("translate") ? Component.translatable(text.getAsJsonObject().get("translate").getAsString())
                : Component.literal(text.getAsJsonObject().get("text").getAsString());
        List<String> slots = new ArrayList<>();
        if (json.has("slots")) json.getAsJsonArray("slots").forEach(s -> slots.add(s.getAsString()));
        Map<DataComponentType<?>, List<ValueEffect>> effects = new HashMap<>();
        if (json.has("effects")) json.getAsJsonObject("effects").entrySet().forEach(e -> {
            DataComponentType<List<ValueEffect>> type = EnchantmentEffectComponents.BY_NAME.get(ResourceLocation.parse(e.getKey()).toString());
            if (type == null) return;
            List<ValueEffect> list = new ArrayList<>();
            (e.getValue().isJsonArray() ? e.getValue().getAsJsonArray().asList() : List.of(e.getValue())).forEach(entry -> {
                JsonObject o = entry.getAsJsonObject();
                // A conditional entry's requirements are not read, so its effect applies
                // unconditionally here, unlike Minecraft, which tests them first.
                list.add(ValueEffect.fromJson(o.has("effect") ? o.getAsJsonObject("effect") : o));
            });
            effects.put(type, list);
        });
        return new Enchantment(description, Targets.fromJson(json.get("supported_items"), Registries.ITEM), json.get("weight").getAsInt(),
                json.get("max_level").getAsInt(), Cost.fromJson(json.get("min_cost")), Cost.fromJson(json.get("max_cost")),
                json.get("anvil_cost").getAsInt(), slots, Targets.fromJson(json.get("exclusive_set"), Registries.ENCHANTMENT), effects);
    }

    public int getMinLevel() { return 1; }

    public int getMaxLevel() { return maxLevel; }

    public int getAnvilCost() { return anvilCost; }

    public boolean isSupportedItem(ItemStack stack) { return supportedItems.contains(stack.getItemHolder()); }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !a.value().exclusiveSet.contains(b) && !b.value().exclusiveSet.contains(a);
    }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy()
                .withStyle(enchantment.is(EnchantmentTags.CURSE) ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1)
            name.append(Component.literal(" ")).append(Component.translatable("enchantment.level." + level));
        return name;
    }

    public record Cost(int base, int perLevelAboveFirst) {
        static Cost fromJson(JsonElement json) {
            JsonObject o = json.getAsJsonObject();
            return new Cost(o.get("base").getAsInt(), o.get("per_level_above_first").getAsInt());
        }
    }

    // A holder set as data writes it: "#tag", one id, or a list of ids.
    public record Targets<T>(@Nullable TagKey<T> tag, List<ResourceLocation> ids) {
        public boolean contains(Holder<T> holder) {
            return tag != null ? holder.is(tag) : holder.unwrapKey().map(key -> ids.contains(key.location())).orElse(false);
        }

        static <T> Targets<T> fromJson(@Nullable JsonElement json, ResourceKey<? extends Registry<T>> registry) {
            if (json == null) return new Targets<>(null, List.of());
            if (json.isJsonArray()) return new Targets<>(null, json.getAsJsonArray().asList().stream().map(e -> ResourceLocation.parse(e.getAsString())).toList());
            String s = json.getAsString();
            return s.startsWith("#") ? new Targets<>(TagKey.create(registry, ResourceLocation.parse(s.substring(1))), List.of())
                    : new Targets<>(null, List.of(ResourceLocation.parse(s)));
        }
    }

    // add / multiply / set / remove_binomial, with a level-based amount (a number, linear, or fraction).
    public record ValueEffect(String type, IntToDoubleFunction amount) {
        public float apply(int level, RandomSource random, float value) {
            float levelAmount = (float) amount.applyAsDouble(level);
            return switch (type) {
                case "add" -> value + levelAmount;
                case "multiply" -> value * levelAmount;
                case "set" -> levelAmount;
                case "remove_binomial" -> {
                    int removed = 0;
                    for (int i = 0; i < value; i++) if (random.nextFloat() < levelAmount) removed++;
                    yield value - removed;
                }
                // Types such as all_of leave the value unchanged here, while Minecraft applies
                // each of an all_of's inner effects.
                default -> value;
            };
        }

        static ValueEffect fromJson(JsonObject o) {
            String type = ResourceLocation.parse(o.get("type").getAsString()).getPath();
            JsonElement amount = o.has("value") ? o.get("value") : o.has("factor") ? o.get("factor") : o.get("chance");
            return new ValueEffect(type, levelValue(amount));
        }

        static IntToDoubleFunction levelValue(JsonElement json) {
            if (json.isJsonPrimitive()) {
                double constant = json.getAsDouble();
                return level -> constant;
            }
            JsonObject o = json.getAsJsonObject();
            if (o.has("numerator")) {
                IntToDoubleFunction n = levelValue(o.get("numerator")), d = levelValue(o.get("denominator"));
                return level -> d.applyAsDouble(level) == 0 ? 0 : n.applyAsDouble(level) / d.applyAsDouble(level);
            }
            // Any object without a numerator is read as linear, so the clamped, lookup and
            // levels_squared forms that Minecraft accepts are not handled here.
            double base = o.get("base").getAsDouble(), perLevel = o.get("per_level_above_first").getAsDouble();
            return level -> base + perLevel * (level - 1);
        }
    }
}
