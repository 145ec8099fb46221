/*
 * Registers a listener for Ars Nouveau's dispel event, but only when that mod is loaded, and finds
 * the event class and its hit field by reflection. On each fired event, the listener reads the
 * event's rayTraceResult and passes it to onDispel. If it hit a living possessed weapon on the
 * server, onDispel dispels the weapon and cancels the event when it can be cancelled. If the
 * lookup fails, a warning is logged and no listener is added.
 */
package com.talreria.spectralenchantments.compat;

import com.talreria.spectralenchantments.curse.PossessedWeaponEntity;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Hooks Ars Nouveau's dispel spell: hitting a possessed weapon with a dispel
 * dispels the weapon and cancels the spell's own handling.
 */
public final class ArsNouveauCompat {
  private static final Logger LOGGER = LogUtils.getLogger();
  private static final String DISPEL_EVENT = "com.hollingsworth.arsnouveau.api.event.DispelEvent";

  private ArsNouveauCompat() {}

  public static void register() {
    // Returning here skips reflection entirely, so an absent mod logs no warning.
    if (!ModList.get().isLoaded("ars_nouveau")) return;
    try {
      Class<?> dispelClass = Class.forName(DISPEL_EVENT);
      Field hit = dispelClass.getField("rayTraceResult");
      // asSubclass throws ClassCastException if Pre isn't a bus Event; the catch below handles
      // that.
      Class<? extends Event> preDispel =
          Class.forName(DISPEL_EVENT + "$Pre").asSubclass(Event.class);
      listen(preDispel, hit);
    } catch (ReflectiveOperationException | ClassCastException e) {
      LOGGER.warn("Couldn't hook Ars Nouveau's Dispel; it won't free possessed weapons", e);
    }
  }

  private static <T extends Event> void listen(Class<T> type, Field hit) {
    // The false argument means this listener never receives events that are already cancelled.
    NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, event -> {
      try {
        onDispel(event, hit.get(event));
      } catch (IllegalAccessException e) {
        LOGGER.warn("Couldn't read Ars Nouveau's DispelEvent", e);
      }
    });
  }

  /** Returns {@code true} and dispels {@code hitResult}'s weapon if it is possessed. */
  public static boolean onDispel(Event event, Object hitResult) {
    if (hitResult instanceof EntityHitResult hit
        && hit.getEntity() instanceof PossessedWeaponEntity weapon) {
      // On the client, or when the weapon is already dead, the method returns false and leaves the
      // event untouched.
      if (!weapon.level().isClientSide && weapon.isAlive()) {
        weapon.dispel();
        if (event instanceof ICancellableEvent cancellable) {
          cancellable.setCanceled(true);
        }
        return true;
      }
    }
    return false;
  }
}
