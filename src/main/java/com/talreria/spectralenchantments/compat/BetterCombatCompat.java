/*
 * Reads Better Combat's weapon attributes by reflection and turns each attack into a
 * WeaponProfile.AttackStep. The static block resolves the reflected methods once. If any lookup
 * fails, GET_ATTRIBUTES stays null; every public method checks it and then answers false or null.
 * isWeapon caches, per item, whether attacks returns a list. attacks asks the registry for a
 * stack's attributes, reads its attack array and converts each non-null entry through toStep.
 */
package com.talreria.spectralenchantments.compat;

import com.talreria.spectralenchantments.spectral.AttackStyle;
import com.talreria.spectralenchantments.spectral.WeaponProfile;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/**
 * Reflective bridge to Better Combat. Results are cached per item; the cache is
 * keyed by item alone, so {@link #clearCache()} must be called when weapon
 * attributes change.
 */
public final class BetterCombatCompat {

  @Nullable private static final Method GET_ATTRIBUTES;
  private static final Method ATTACKS, HITBOX, DAMAGE_MULTIPLIER, UPSWING;
  private static final Method ANIMATION, SWING_SOUND, SOUND_ID;
  /**
   * Each entry is computed from the first stack of its item that is checked, so later stacks of
   * the same item reuse that answer.
   */
  private static final Map<Item, Boolean> WEAPONS = new ConcurrentHashMap<>();

  static {
    Method getAttributes = null, attacks = null, hitbox = null, multiplier = null, upswing = null,
        animation = null, sound = null, soundId = null;
    // ModList may not exist yet outside a loaded game.
    if (ModList.get() != null && ModList.get().isLoaded("bettercombat")) {
      try {
        Class<?> attrs = Class.forName("net.bettercombat.api.WeaponAttributes");
        Class<?> attack = Class.forName("net.bettercombat.api.WeaponAttributes$Attack");
        attacks = attrs.getMethod("attacks");
        hitbox = attack.getMethod("hitbox");
        multiplier = attack.getMethod("damageMultiplier");
        upswing = attack.getMethod("upswing");
        animation = attack.getMethod("animation");
        sound = attack.getMethod("swingSound");
        soundId = Class.forName("net.bettercombat.api.WeaponAttributes$Sound").getMethod("id");
        getAttributes = Class.forName("net.bettercombat.logic.WeaponRegistry")
            .getMethod("getAttributes", ItemStack.class);
      } catch (ReflectiveOperationException | LinkageError e) {
        // Disable the bridge whole rather than running with half the methods resolved.
        getAttributes = null;
      }
    }
    GET_ATTRIBUTES = getAttributes;
    ATTACKS = attacks;
    HITBOX = hitbox;
    DAMAGE_MULTIPLIER = multiplier;
    UPSWING = upswing;
    ANIMATION = animation;
    SWING_SOUND = sound;
    SOUND_ID = soundId;
  }

  private BetterCombatCompat() {}

  public static boolean isWeapon(ItemStack stack) {
    // Empty stacks, or a disabled bridge, are answered without touching the cache.
    if (GET_ATTRIBUTES == null || stack.isEmpty()) return false;
    return WEAPONS.computeIfAbsent(stack.getItem(), item -> attacks(stack) != null);
  }

  public static void clearCache() {
    WEAPONS.clear();
  }

  /**
   * The swing sequence Better Combat animates for {@code stack}, or {@code null}
   * if it has none or it can't be read.
   */
  @Nullable
  public static List<WeaponProfile.AttackStep> attacks(ItemStack stack) {
    if (GET_ATTRIBUTES == null || stack.isEmpty()) return null;
    try {
      Object attributes = GET_ATTRIBUTES.invoke(null, stack);
      if (attributes == null) return null;
      Object array = ATTACKS.invoke(attributes);
      // A null or empty attack array yields null, which isWeapon counts as not a weapon.
      if (array == null || Array.getLength(array) == 0) return null;
      List<WeaponProfile.AttackStep> steps = new ArrayList<>();
      for (int i = 0; i < Array.getLength(array); i++) {
        Object attack = Array.get(array, i);
        if (attack != null) steps.add(toStep(attack));
      }
      // If every entry was null, this also yields null rather than an empty list.
      return steps.isEmpty() ? null : List.copyOf(steps);
    } catch (ReflectiveOperationException | RuntimeException e) {
      return null;
    }
  }

  private static WeaponProfile.AttackStep toStep(Object attack) throws ReflectiveOperationException {
    Object hitbox = HITBOX.invoke(attack);
    // A null animation becomes the text "null", which matches none of the keywords.
    String animation = String.valueOf(ANIMATION.invoke(attack)).toLowerCase(Locale.ROOT);
    // Slam or smash animations become SMASH whatever the hitbox is.
    boolean overhead = animation.contains("slam") || animation.contains("smash");
    AttackStyle style = overhead ? AttackStyle.SMASH : switch (hitbox instanceof Enum<?> e ? e.name() : "") {
      case "FORWARD_BOX" -> AttackStyle.STAB;
      case "VERTICAL_PLANE" -> AttackStyle.SLASH_V;
      // This handles any other hitbox name, or a hitbox that isn't an enum. For example, an
      // animation "pike_thrust" gives STAB, and "sword_swing" gives SLASH_H.
      default -> animation.contains("stab") || animation.contains("thrust") ? AttackStyle.STAB : AttackStyle.SLASH_H;
    };
    float multiplier = ((Number) DAMAGE_MULTIPLIER.invoke(attack)).floatValue();
    float upswing = ((Number) UPSWING.invoke(attack)).floatValue();
    ResourceLocation sound = null;
    Object swingSound = SWING_SOUND.invoke(attack);
    if (swingSound != null) {
      Object id = SOUND_ID.invoke(swingSound);
      // tryParse returns null for a malformed id, so the step then has no sound.
      if (id != null) sound = ResourceLocation.tryParse(id.toString());
    }
    // A multiplier of 0 or less becomes 1. An upswing outside the open range 0.05 to 0.95 becomes
    // 0.5, so 0.3 stays 0.3 but 1.0 becomes 0.5. A NaN fails both tests and takes the default.
    return new WeaponProfile.AttackStep(
        style, multiplier > 0f ? multiplier : 1f,
        upswing > 0.05f && upswing < 0.95f ? upswing : 0.5f, sound);
  }
}
