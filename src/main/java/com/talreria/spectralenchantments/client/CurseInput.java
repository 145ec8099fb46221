package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.curse.Curses;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/// Swallows drop-key presses while the held item is curse-locked, refusing the attempt instead.
final class CurseInput {
    private CurseInput() {
    }

    static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !Curses.isLocked(player, player.getMainHandItem())) {
            return;
        }
        // Consume every queued press so none of them reaches the normal drop handling.
        boolean refused = false;
        // Draining the whole queue turns several presses in one tick into a single refusal, and
        // none is left for normal drop handling.
        while (minecraft.options.keyDrop.consumeClick()) {
            refused = true;
        }
        if (refused) {
            Curses.refuse(player);
        }
    }
}
