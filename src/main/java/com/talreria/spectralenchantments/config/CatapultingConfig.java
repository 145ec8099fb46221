/*
 * Defines the Catapulting options. The common spec holds two switches; the server spec holds two
 * durability costs, a four-entry damage table by item rarity and four booleans for what a landing
 * item may do. The spec uses isValidRarityHearts to validate the table, and rarityDamage turns the
 * table's hearts into damage points. The other getters return their stored values through
 * SpectralConfig unchanged.
 */
package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Catapulting: what firing an item costs, and what its landing may do (fired from a bow in the off hand). */
public final class CatapultingConfig {

  /**
   * Its size of four is also the exact length isValidRarityHearts requires, one entry per rarity
   * from common to epic.
   */
  private static final List<Double> DEFAULT_RARITY_HEARTS = List.of(1.0, 2.0, 3.0, 4.0);

  /**
   * Upper bound, in hearts, for each rarityHearts entry; it is checked in isValidRarityHearts.
   */
  private static final double MAX_HEARTS = 100.0;

  private final ModConfigSpec.BooleanValue enabled;
  private final ModConfigSpec.BooleanValue treasureOnly;
  private final ModConfigSpec.IntValue bowCost;
  private final ModConfigSpec.IntValue weaponCost;
  private final ModConfigSpec.ConfigValue<List<? extends Double>> rarityHearts;
  private final ModConfigSpec.BooleanValue placeBlocks;
  private final ModConfigSpec.BooleanValue useItems;
  private final ModConfigSpec.BooleanValue explodeCrystals;
  private final ModConfigSpec.BooleanValue physicsBlocks;

  public CatapultingConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
    enabled = SpectralConfig.defineEnabled(common, "catapulting", "Catapulting", "enchanted", true);
    treasureOnly = SpectralConfig.defineTreasureOnly(common, "catapulting", true);
    bowCost =
        server
            .comment(
                "Durability a Catapulting bow loses for each shot it fires from the off hand. Unbreaking still applies.")
            .translation("spectral_enchantments.configuration.catapulting.bowDurabilityCost")
            .defineInRange(List.of("catapulting", "bowDurabilityCost"), 2, 0, 64);
    weaponCost =
        server
            .comment(
                "Durability a weapon or tool loses when a Catapulting bow fires it. Unbreaking still applies.",
                "A weapon this would break isn't fired.")
            .translation("spectral_enchantments.configuration.catapulting.weaponDurabilityCost")
            .defineInRange(List.of("catapulting", "weaponDurabilityCost"), 1, 0, 64);
    // A list can't be bounded with defineInRange, so the value is defined with a supplier for the
    // default and isValidRarityHearts as the validator. List.class names the value's class for the
    // spec.
    rarityHearts =
        server
            .comment(
                "Hearts of damage dealt by a catapulted item that is neither a weapon nor normally thrown (blocks",
                "included), by rarity: common, uncommon, rare, epic. A full draw deals this much, a weaker one less.",
                "Four numbers from 0 to 100. An invalid list is reset to the default.")
            .translation("spectral_enchantments.configuration.catapulting.rarityHearts")
            .define(
                List.of("catapulting", "rarityHearts"),
                () -> DEFAULT_RARITY_HEARTS,
                CatapultingConfig::isValidRarityHearts,
                List.class);
    placeBlocks =
        server
            .comment("Whether catapulted blocks are placed where they land. When false they drop as items instead.")
            .translation("spectral_enchantments.configuration.catapulting.placeBlocks")
            .define(List.of("catapulting", "placeBlocks"), true);
    useItems =
        server
            .comment(
                "Whether fired items are used where they land, as clicking with them would (fire charges light fires,",
                "spawn eggs hatch, buckets pour, food is eaten, armor is put on...). When false they just drop.")
            .translation("spectral_enchantments.configuration.catapulting.useItems")
            .define(List.of("catapulting", "useItems"), true);
    explodeCrystals =
        server
            .comment(
                "Whether a fired end crystal that can't be set down where it lands explodes there, as a crystal does.",
                "It never does where its shooter couldn't build. When false it drops instead.")
            .translation("spectral_enchantments.configuration.catapulting.explodeCrystals")
            .define(List.of("catapulting", "explodeCrystals"), true);
    physicsBlocks =
        server
            .comment(
                "With Sable installed: fire blocks as physics objects that set themselves down where they land, and stay",
                "loose if they hit a creature on the way. Blocks tagged spectral_enchantments:catapulting/no_physics never are.")
            .translation("spectral_enchantments.configuration.catapulting.physicsBlocks")
            .define(List.of("catapulting", "physicsBlocks"), false);
  }

  /**
   * Accepts only a List of exactly four Numbers, each from 0 to MAX_HEARTS. Example: [1, 2.5, 3,
   * 100] passes, while [1, 2, 3], [1, 2, 3, 101] and a list holding a string all fail.
   */
  public static boolean isValidRarityHearts(Object value) {
    // The pattern match both checks the type and binds the list, and null fails the instanceof
    // test, so any non-list value is rejected before its size is read.
    if (!(value instanceof List<?> list) || list.size() != DEFAULT_RARITY_HEARTS.size()) {
      return false;
    }
    // Integer and Double entries both pass as Number. The !(x >= 0) form also rejects NaN, because
    // every comparison with NaN is false.
    for (Object element : list) {
      // Each entry must be a number from 0 to MAX_HEARTS.
      if (!(element instanceof Number number)
          || !(number.doubleValue() >= 0)
          || number.doubleValue() > MAX_HEARTS) {
        return false;
      }
    }
    return true;
  }

  public boolean enabled() {
    return SpectralConfig.common(enabled);
  }

  public boolean treasureOnly() {
    return SpectralConfig.common(treasureOnly);
  }

  public int bowCost() {
    return SpectralConfig.server(bowCost);
  }

  public int weaponCost() {
    return SpectralConfig.server(weaponCost);
  }

  /** Damage dealt by a catapulted item that is neither a weapon nor normally thrown. */
  public float rarityDamage(Rarity rarity) {
    List<? extends Number> table = SpectralConfig.server(rarityHearts);
    // The clamp keeps any rarity whose ordinal lies past the table's last index on the last entry,
    // so a lookup can't go out of bounds.
    int index = Mth.clamp(rarity.ordinal(), 0, table.size() - 1);
    // The table holds hearts and damage is counted at two points per heart. Example: the default
    // epic entry of 4.0 gives 8.0 damage, and a 0 entry deals none.
    return 2.0F * table.get(index).floatValue();
  }

  public boolean placesBlocks() {
    return SpectralConfig.server(placeBlocks);
  }

  public boolean usesItems() {
    return SpectralConfig.server(useItems);
  }

  public boolean explodesCrystals() {
    return SpectralConfig.server(explodeCrystals);
  }

  /**
   * The setting only has an effect with Sable present, but the getter returns the stored flag
   * either way.
   */
  public boolean physicsBlocks() {
    return SpectralConfig.server(physicsBlocks);
  }
}
