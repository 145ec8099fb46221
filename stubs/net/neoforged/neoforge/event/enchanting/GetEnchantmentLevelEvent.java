// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.event.enchanting;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.Event;

// The enchantments a stack counts as having; listeners change the mutable set. A null target means all are asked for.
public class GetEnchantmentLevelEvent extends Event {
    private final ItemStack stack;
    private final ItemEnchantments.Mutable enchantments;
    private final Holder<Enchantment> targetEnchant;
    private final HolderLookup.RegistryLookup<Enchantment> lookup;

    public GetEnchantmentLevelEvent(ItemStack stack, ItemEnchantments.Mutable enchantments, Holder<Enchantment> targetEnchant,
            HolderLookup.RegistryLookup<Enchantment> lookup) {
        this.stack = stack;
        this.enchantments = enchantments;
        this.targetEnchant = targetEnchant;
        this.lookup = lookup;
    }

    public ItemStack getStack() { return stack; }

    public ItemEnchantments.Mutable getEnchantments() { return enchantments; }

    public boolean isTargetting(ResourceKey<Enchantment> ench) {
        return targetEnchant == null || targetEnchant.unwrapKey().map(ench::equals).orElse(false);
    }

    public Optional<Holder.Reference<Enchantment>> getHolder(ResourceKey<Enchantment> key) {
        return lookup.listElements().filter(holder -> holder.key().equals(key)).findFirst();
    }
}
