package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.curse.Curses;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Keeps an item's Curses out of its tooltip until they are revealed ({@link Curses#isRevealed}),
 * while {@code hideUntilHeld} is on. Players in creative mode always see them.
 */
final class CurseTooltips {
    private CurseTooltips() {
    }

    static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();
        // Enchanted books keep their Curses as stored enchantments, which hasCurse doesn't read,
        // so books always show theirs.
        if (!SpectralConfig.CURSES.hideUntilHeld() || !Curses.hasCurse(stack) || Curses.isRevealed(stack)
                || player != null && player.isCreative()) {
            return;
        }
        // Each Curse's line is its full name, as the enchantment list wrote it.
        for (Object2IntMap.Entry<Holder<Enchantment>> curse : Curses.curses(stack)) {
            event.getToolTip().remove(Enchantment.getFullname(curse.getKey(), curse.getIntValue()));
        }
    }
}
