package com.talreria.spectralenchantments;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Unit;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Data components added by the mod. */
public final class ModComponents {
    private ModComponents() {}

    /**
     * Ids are spectral_enchantments:curses_revealed and spectral_enchantments:cooldown. COOLDOWN
     * has no persistent codec, so it isn't written when the stack is saved.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, SpectralEnchantments.MOD_ID);

    /** Marker that the item's curses have been revealed; saved and synced. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Unit>> CURSES_REVEALED =
            COMPONENTS.registerComponentType("curses_revealed",
                    b -> b.persistent(Unit.CODEC).networkSynchronized(StreamCodec.unit(Unit.INSTANCE)));

    /** Per-stack cooldown; synced to clients, not saved. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StackCooldowns.Cooldown>>
            COOLDOWN = COMPONENTS.registerComponentType("cooldown",
            b -> b.networkSynchronized(StackCooldowns.Cooldown.STREAM_CODEC));
}
