package com.talreria.spectralenchantments.client;

import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The ghost tint of an item, taken from Quark's "rune_color" data component. The component is
 * looked up by ResourceLocation, so Quark stays an optional dependency.
 */
public final class GhostTint {

    /** Tint of an item without a rune. */
    public static final int WHITE = 0xFFFFFF;

    /**
     * Looked up by id at runtime, so no compile-time reference to Quark is needed.
     */
    private static final ResourceLocation RUNE_COLOR =
            ResourceLocation.fromNamespaceAndPath("quark", "rune_color");

    /** Rune name to tint color. */
    private static final Map<String, Integer> RUNES = Map.ofEntries(
            Map.entry("white", 0xFFFFFF),
            Map.entry("orange", 0xFF880A),
            Map.entry("magenta", 0xFF45AA),
            Map.entry("light_blue", 0x4BB1E9),
            Map.entry("yellow", 0xC8CE3E),
            Map.entry("lime", 0x41FF82),
            Map.entry("pink", 0xF47EFF),
            Map.entry("gray", 0x556568),
            Map.entry("light_gray", 0x9A9FAB),
            Map.entry("cyan", 0x3FF3FF),
            Map.entry("purple", 0x7724AF),
            Map.entry("blue", 0x2019FF),
            Map.entry("brown", 0x684300),
            Map.entry("green", 0x01A300),
            Map.entry("red", 0xDB3452),
            Map.entry("black", 0x332A3C));

    /**
     * Null means the registry lookup has not happened yet. An empty Optional caches a missing
     * component, so the registry is queried only once.
     */
    private static @Nullable Optional<DataComponentType<?>> runeComponent;

    private GhostTint() {
    }

    /** The item's rune tint at the given tick, or {@link #WHITE} for one without a rune. */
    public static int of(ItemStack stack, float tick) {
        DataComponentType<?> component = runeComponent();
        // A missing component, or a value that is not a String, counts as no rune.
        if (component == null || !(stack.get(component) instanceof String rune)) return WHITE;
        if (rune.equals("rainbow")) {
            // Cycle the hue over time.
            return Mth.hsvToRgb((tick / 100.0F) % 1.0F, 0.55F, 1.0F) & 0xFFFFFF;
        }
        // Unknown rune names also fall back to white.
        return RUNES.getOrDefault(rune, WHITE);
    }

    @Nullable
    private static DataComponentType<?> runeComponent() {
        if (runeComponent == null) {
            runeComponent = Optional.ofNullable(BuiltInRegistries.DATA_COMPONENT_TYPE.get(RUNE_COLOR));
        }
        return runeComponent.orElse(null);
    }
}
