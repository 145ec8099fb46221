// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> SHOVELS = create("shovels");
    public static final TagKey<Item> LECTERN_BOOKS = create("lectern_books");
    public static final TagKey<Item> AXOLOTL_FOOD = create("axolotl_food");

    private static TagKey<Item> create(String name) { return TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)); }
}
