package com.talreria.spectralenchantments.config;

import com.talreria.spectralenchantments.SpectralConfig;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Broad Breaker: the width-by-height area it mines, per level. */
public final class BroadBreakerConfig {

  /** The largest allowed area width and height, in blocks. */
  public static final int MAX_AREA = 15;

  /** The extra blocks one strike mines at {@link #MAX_AREA}. */
  public static final int MAX_EXTRAS = MAX_AREA * MAX_AREA - 1;

  private static final List<Integer> DEFAULT_AREAS = List.of(3, 5, 7);

  private final ModConfigSpec.BooleanValue enabled;
  private final ModConfigSpec.BooleanValue treasureOnly;
  /**
   * The validator adds only the odd-size rule on top of isValidLevels. A list that fails
   * validation is reset to DEFAULT_AREAS.
   */
  private final ModConfigSpec.ConfigValue<List<? extends Integer>> areas;

  public BroadBreakerConfig(ModConfigSpec.Builder common, ModConfigSpec.Builder server) {
    enabled = SpectralConfig.defineEnabled(common, "broadBreaker", "Broad Breaker", "enchanted", true);
    treasureOnly = SpectralConfig.defineTreasureOnly(common, "broadBreaker", true);
    areas =
        server
            .comment(
                "Width and height of the area Broad Breaker mines, for levels I, II and III, in blocks.",
                "Three odd numbers, each greater than 1 (at most " + MAX_AREA + ") and greater than the one before.",
                "An invalid list is reset to the default.")
            .translation("spectral_enchantments.configuration.broadBreaker.areas")
            .define(
                List.of("broadBreaker", "areas"),
                () -> DEFAULT_AREAS,
                value ->
                    SpectralConfig.isValidLevels(value, MAX_AREA, size -> size % 2 == 1),
                List.class);
  }

  public boolean enabled() {
    return SpectralConfig.common(enabled);
  }

  public boolean treasureOnly() {
    return SpectralConfig.common(treasureOnly);
  }

  /** The width and height, in blocks, of the area one use mines at the given level (1-3). */
  public int area(int level) {
    // At the defaults, level II gives 5, so 25 blocks, or 24 beyond the one struck. At MAX_AREA
    // that is the 224 of MAX_EXTRAS.
    return SpectralConfig.forLevel(areas, level);
  }
}
