// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

// The vanilla items the mod names, and those its jobs are set up with.
public class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, props()));
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE, props()));
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, props()));
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, props()));
    public static final Item SCULK = register("sculk", new BlockItem(Blocks.SCULK, props()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(props().durability(1561).component(DataComponents.ATTRIBUTE_MODIFIERS, weapon(6, -2.4))));
    /**
     * Minecraft's shovel, axe and hoe are DiggerItem subclasses that flatten, strip and till on
     * use; here all four are plain DiggerItems, whose useOn passes.
     */
    public static final Item DIAMOND_SHOVEL = register("diamond_shovel", diamondTool("shovel", 4.5, -3));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", diamondTool("pickaxe", 4, -2.8));
    public static final Item DIAMOND_AXE = register("diamond_axe", diamondTool("axe", 8, -3));
    public static final Item DIAMOND_HOE = register("diamond_hoe", diamondTool("hoe", 0, 0));
    /**
     * Minecraft's diamond armor also carries an armor toughness modifier of 2 per piece; here only
     * armor points are given.
     */
    public static final Item DIAMOND_HELMET = register("diamond_helmet", armor(ArmorItem.Type.HELMET, 3, 363));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", armor(ArmorItem.Type.CHESTPLATE, 8, 528));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", armor(ArmorItem.Type.LEGGINGS, 6, 495));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", armor(ArmorItem.Type.BOOTS, 3, 429));
    public static final Item GOLDEN_HELMET = register("golden_helmet", armor(ArmorItem.Type.HELMET, 2, 77));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", armor(ArmorItem.Type.CHESTPLATE, 5, 112));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", armor(ArmorItem.Type.LEGGINGS, 3, 105));
    public static final Item GOLDEN_BOOTS = register("golden_boots", armor(ArmorItem.Type.BOOTS, 1, 91));
    public static final Item TRIDENT = register("trident", new TridentItem(props().durability(250).component(DataComponents.ATTRIBUTE_MODIFIERS, weapon(8, -2.9))));
    /**
     * Minecraft gives the mace, fishing rod, writable book, splash potion and armor stand their
     * own item classes with use behaviour, and the mace attack modifiers too; here they are plain
     * items, so using them passes.
     */
    public static final Item MACE = register("mace", new Item(props().durability(500).rarity(Rarity.EPIC)));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(props().durability(64)));
    public static final Item BOW = register("bow", new BowItem(props().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(props().durability(465).component(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY)));
    public static final Item ARROW = register("arrow", new ArrowItem(props()));
    public static final Item SNOWBALL = register("snowball", new SnowballItem(props().stacksTo(16)));
    public static final Item FIRE_CHARGE = register("fire_charge", new FireChargeItem(props()));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new FlintAndSteelItem(props().durability(64)));
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem(props()));
    public static final Item END_CRYSTAL = register("end_crystal", new EndCrystalItem(props().rarity(Rarity.RARE)));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(props()));
    public static final Item GHAST_TEAR = register("ghast_tear", new Item(props()));
    public static final Item SLIME_BALL = register("slime_ball", new Item(props()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(props()));
    /**
     * Minecraft's rotten flesh also has an 80% chance to give Hunger; this food carries no
     * effects.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(props().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.1F).build())));
    public static final Item APPLE = register("apple", new Item(props().food(new FoodProperties.Builder().nutrition(4).saturationModifier(0.3F).build())));
    public static final Item POTION = register("potion", new PotionItem(props().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, props().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, props().stacksTo(1)));
    public static final Item AXOLOTL_BUCKET = register("axolotl_bucket", new MobBucketItem(EntityType.AXOLOTL, Fluids.WATER, props().stacksTo(1)));
    public static final Item MILK_BUCKET = register("milk_bucket", new MilkBucketItem(props().stacksTo(1)));
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(EntityType.ZOMBIE, props()));
    public static final Item BOOK = register("book", new Item(props()));
    public static final Item WRITABLE_BOOK = register("writable_book", new Item(props().stacksTo(1).component(DataComponents.WRITABLE_BOOK_CONTENT, WritableBookContent.EMPTY)));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(props().stacksTo(1).rarity(Rarity.UNCOMMON)
            .component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(props().stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item ARMOR_STAND = register("armor_stand", new Item(props().stacksTo(16)));

    private static Item.Properties props() { return new Item.Properties(); }

    // Diamond tier: speed 8, 1561 uses, drops what its mineable tag holds unless the tier is too weak for it.
    private static Item diamondTool(String kind, double damage, double speed) {
        return new DiggerItem(blockTag("mineable/" + kind), blockTag("incorrect_for_diamond_tool"), 8.0F,
                props().durability(1561).component(DataComponents.ATTRIBUTE_MODIFIERS, weapon(damage, speed)));
    }

    // Main-hand attack damage and speed on top of the wielder's base values.
    private static ItemAttributeModifiers weapon(double damage, double speed) {
        return new ItemAttributeModifiers(List.of(
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, modifier("base_attack_damage", damage), EquipmentSlot.MAINHAND),
                new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, modifier("base_attack_speed", speed), EquipmentSlot.MAINHAND)));
    }

    private static Item armor(ArmorItem.Type type, int defense, int durability) {
        return new ArmorItem(type, props().durability(durability).component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(
                List.of(new ItemAttributeModifiers.Entry(Attributes.ARMOR, modifier("armor." + type.name().toLowerCase(Locale.ROOT), defense), type.slot)))));
    }

    private static AttributeModifier modifier(String id, double amount) {
        return new AttributeModifier(ResourceLocation.withDefaultNamespace(id), amount, AttributeModifier.Operation.ADD_VALUE);
    }

    private static TagKey<Block> blockTag(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }

    private static Item register(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item); }
}
