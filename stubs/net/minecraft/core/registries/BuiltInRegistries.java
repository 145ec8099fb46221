// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// The static registries, each also registered in REGISTRY (the root) in the order below.
public class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<SoundEvent> SOUND_EVENT = registerSimple(Registries.SOUND_EVENT);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registerSimple(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = registerSimple(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = registerSimple(Registries.ATTRIBUTE);
    public static final Registry<Block> BLOCK = registerSimple(Registries.BLOCK);
    public static final Registry<Fluid> FLUID = registerSimple(Registries.FLUID);
    public static final Registry<EntityType<?>> ENTITY_TYPE = registerSimple(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = registerSimple(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<Item> ITEM = registerSimple(Registries.ITEM);
    public static final Registry<Potion> POTION = registerSimple(Registries.POTION);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registerSimple(Registries.CREATIVE_MODE_TAB);

    static {
        // NeoForge adds its own registries (condition codecs, attachment types) to the root after these.
        try {
            MethodHandles.lookup().ensureInitialized(NeoForgeRegistries.class);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every registry here is a plain one; in the game the block, item, fluid and entity type
     * registries are defaulted, to air, air, empty and pig, and give those for unknown ids.
     */
    public static <T> Registry<T> registerSimple(ResourceKey<? extends Registry<T>> key) {
        return Registry.register(REGISTRY, key.location(), new Registry<>(key));
    }
}
