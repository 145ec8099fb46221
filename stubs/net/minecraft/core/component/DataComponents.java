// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;

// Registered into BuiltInRegistries.DATA_COMPONENT_TYPE. Enchantments are saved by ItemStack itself.
public class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = integer("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = integer("max_damage");
    public static final DataComponentType<Integer> DAMAGE = integer("damage");
    // A name crosses the network as its text and arrives as a literal (styles are not carried here).
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", null, ByteBufCodecs.stringUtf8(32767).<Component>map(Component::literal, Component::getString));
    /**
     * This type, and food, dyed color, charged projectiles, potion contents, writable book
     * content, bucket entity data and attribute modifiers, get no codecs here, so they are neither
     * saved nor synced; the game saves and syncs each.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity", null, null);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", null, ItemEnchantments.STREAM_CODEC);
    public static final DataComponentType<Integer> REPAIR_COST = integer("repair_cost");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", Codec.BOOL, ByteBufCodecs.BOOL);
    public static final DataComponentType<FoodProperties> FOOD = register("food", null, null);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", null, ItemEnchantments.STREAM_CODEC);
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color", null, null);
    public static final DataComponentType<ChargedProjectiles> CHARGED_PROJECTILES = register("charged_projectiles", null, null);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", null, null);
    public static final DataComponentType<WritableBookContent> WRITABLE_BOOK_CONTENT = register("writable_book_content", null, null);
    public static final DataComponentType<CustomData> BUCKET_ENTITY_DATA = register("bucket_entity_data", null, null);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", null, null);

    /**
     * Any int passes here, while the game's codecs check ranges: max stack size 1 to 99, max
     * damage above zero, and damage and repair cost zero or more.
     */
    private static DataComponentType<Integer> integer(String name) { return register(name, Codec.INT, ByteBufCodecs.VAR_INT); }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, DataComponentType.<T>builder().persistent(codec).networkSynchronized(streamCodec).build());
    }
}
