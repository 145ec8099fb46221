/*
 * Holds the two server-side curse options: whether curses stay out of tooltips until the item has
 * been held or worn, and how long the Cursed effect lasts. Unlike the enchantment configs, it
 * takes only the server builder and has no on/off or treasure switch.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Curses: how they are revealed, and how long the Cursed effect lasts. */
public final class CursesConfig {

  private final ModConfigSpec.BooleanValue hideUntilHeld;
  private final ModConfigSpec.IntValue cursedSeconds;

  public CursesConfig(ModConfigSpec.Builder server) {
    hideUntilHeld =
        server
            .comment(
                "Whether an item's curses stay out of its tooltip until it has been in a player's inventory, or for",
                "armor (anything worn), until it has been worn. Players in creative mode always see them; enchanted",
                "books always show theirs.")
            .translation("spectral_enchantments.configuration.curses.hideUntilHeld")
            .define(List.of("curses", "hideUntilHeld"), true);
    cursedSeconds =
        server
            .comment(
                "How long the Cursed effect lasts, in seconds. A player gets it the first time a cursed item lands in",
                "their inventory (or cursed armor is put on); while it lasts no cursed item they carry can be dropped or put in another container.",
                "0 for no effect.")
            .translation("spectral_enchantments.configuration.curses.cursedSeconds")
            .defineInRange(List.of("curses", "cursedSeconds"), 60, 0, 3600);
  }

  public boolean hideUntilHeld() {
    return SpectralConfig.server(hideUntilHeld);
  }

  /**
   * Converts the stored seconds to ticks at 20 per second: the default 60 gives 1200, the maximum
   * 3600 gives 72000, and 0 stays 0 for no effect.
   */
  public int cursedTicks() {
    return SpectralConfig.server(cursedSeconds) * 20;
  }
}
