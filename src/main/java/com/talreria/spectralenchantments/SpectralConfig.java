package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.config.AlarmingConfig;
import com.talreria.spectralenchantments.config.AnimatedConfig;
import com.talreria.spectralenchantments.config.BranchFindingConfig;
import com.talreria.spectralenchantments.config.BroadBreakerConfig;
import com.talreria.spectralenchantments.config.CatapultingConfig;
import com.talreria.spectralenchantments.config.CursesConfig;
import com.talreria.spectralenchantments.config.DoppelgangerConfig;
import com.talreria.spectralenchantments.config.EnchantingIndexConfig;
import com.talreria.spectralenchantments.config.EnchantmentStudyConfig;
import com.talreria.spectralenchantments.config.ExplosiveBoltsConfig;
import com.talreria.spectralenchantments.config.FarMinerConfig;
import com.talreria.spectralenchantments.config.GatherConfig;
import com.talreria.spectralenchantments.config.HauntingCurseConfig;
import com.talreria.spectralenchantments.config.HighJumpConfig;
import com.talreria.spectralenchantments.config.PossessionCurseConfig;
import com.talreria.spectralenchantments.config.SpringyConfig;

import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All config values, split per enchantment into their own config classes. This class holds the
 * shared constants, the common and server specs, and helpers for reading and defining values.
 * <p>
 * Values read through {@link #common} or {@link #server} fall back to the spec default while the
 * spec isn't loaded.
 */
public final class SpectralConfig {
	/**
	 * Every enchantment here has three levels, each with its own values.
	 */
	public static final int LEVELS = 3;

	public static final String COMMON_FILE = "spectral_enchantments/common.toml";
	public static final String SERVER_FILE = "spectral_enchantments/server.toml";

	/**
	 * Translation key categories shared by more than one config section.
	 */
	public static final String ENCHANTED = "enchanted";
	public static final String CURSED = "cursed";

	private static final ModConfigSpec.Builder COMMON = new ModConfigSpec.Builder();
	private static final ModConfigSpec.Builder SERVER = new ModConfigSpec.Builder();

	/**
	 * Each constructor defines its values on the builders it receives, so this order is the order
	 * the values appear in the files.
	 */
	public static final BroadBreakerConfig BROAD_BREAKER = new BroadBreakerConfig(COMMON, SERVER);
	public static final FarMinerConfig FAR_MINER = new FarMinerConfig(COMMON, SERVER);
	public static final GatherConfig GATHER = new GatherConfig(COMMON);
	public static final BranchFindingConfig BRANCH_FINDING = new BranchFindingConfig(COMMON, SERVER);
	public static final AnimatedConfig ANIMATED = new AnimatedConfig(COMMON, SERVER);
	public static final CatapultingConfig CATAPULTING = new CatapultingConfig(COMMON, SERVER);
	public static final ExplosiveBoltsConfig EXPLOSIVE_BOLTS = new ExplosiveBoltsConfig(COMMON, SERVER);
	public static final DoppelgangerConfig DOPPELGANGER = new DoppelgangerConfig(COMMON, SERVER);
	public static final CursesConfig CURSES = new CursesConfig(SERVER);
	public static final PossessionCurseConfig POSSESSION_CURSE = new PossessionCurseConfig(COMMON, SERVER);
	public static final HauntingCurseConfig HAUNTING_CURSE = new HauntingCurseConfig(COMMON, SERVER);
	public static final HighJumpConfig HIGH_JUMP = new HighJumpConfig(COMMON, SERVER);
	public static final SpringyConfig SPRINGY = new SpringyConfig(COMMON, SERVER);
	public static final AlarmingConfig ALARMING = new AlarmingConfig(COMMON, SERVER);
	public static final EnchantmentStudyConfig STUDY = new EnchantmentStudyConfig(COMMON, SERVER);
	public static final EnchantingIndexConfig ENCHANTING_INDEX = new EnchantingIndexConfig(COMMON, SERVER);

	/**
	 * The specs must be built after every config field above has defined its values on the
	 * builders. Moving these lines up would build incomplete specs.
	 */
	public static final ModConfigSpec COMMON_SPEC = COMMON.build();
	public static final ModConfigSpec SERVER_SPEC = SERVER.build();

	private SpectralConfig() {}

	/**
	 * Reads a common value, falling back to the spec default when the config isn't loaded yet.
	 */
	public static <T> T common(ModConfigSpec.ConfigValue<T> value) {
		// Before the spec is loaded, for example early in startup, the default is returned instead
		// of throwing.
		return COMMON_SPEC.isLoaded() ? value.get() : value.getDefault();
	}

	/**
	 * Reads a server value, falling back to the spec default when the config isn't loaded yet.
	 */
	public static <T> T server(ModConfigSpec.ConfigValue<T> value) {
		return SERVER_SPEC.isLoaded() ? value.get() : value.getDefault();
	}

	/**
	 * Reads one level out of a per-level server list; the level is clamped to 1..{@link #LEVELS}.
	 */
	public static <N extends Number> N forLevel(ModConfigSpec.ConfigValue<List<? extends N>> value, int level) {
		List<? extends N> levels = server(value);
		// Out of range levels are clamped to the nearest end: level 0 reads index 0, and level 5
		// reads index 2. isValidLevels guarantees LEVELS entries.
		return levels.get(Mth.clamp(level, 1, LEVELS) - 1);
	}

	/**
	 * Defines the {@code <section>.enabled} switch of a feature, requiring a world restart.
	 *
	 * @param common the builder to define it on
	 * @param section the config section
	 * @param name the feature's name, used in the comment
	 * @param items what items keep it while disabled, used in the comment
	 * @param tables whether the comment mentions enchanting tables
	 */
	public static ModConfigSpec.BooleanValue defineEnabled(ModConfigSpec.Builder common, String section,
														   String name, String items, boolean tables) {
		// worldRestart marks the value as needing a world restart. Section "far_miner" yields key
		// spectral_enchantments.configuration.far_miner.enabled.
		return common
			.comment(
				"Whether " + name + " can be obtained and works. When false it stays registered (so " + items + " items",
				"keep it) but does nothing and no longer turns up in " + (tables ? "enchanting tables, " : "")
					+ "loot, trades or recipes.",
				"Takes effect after a restart or /reload.")
			.translation("spectral_enchantments.configuration." + section + ".enabled").worldRestart()
			.define(section + ".enabled", true);
	}

	/**
	 * Defines the {@code <section>.treasure_only} flag, defaulting to {@code treasure}.
	 */
	public static ModConfigSpec.BooleanValue defineTreasureOnly(ModConfigSpec.Builder common, String section,
																boolean treasure) {
		// The default comes from the caller, so each enchantment picks whether it starts out
		// treasure-only.
		return common
			.comment(
				"If true, this enchantment is treasure-only: it can't be rolled at the enchanting table and is found",
				"the way Mending is (treasure loot, villager trades). Takes effect after a restart or /reload.")
			.translation("spectral_enchantments.configuration." + section + ".treasure_only").worldRestart()
			.define(section + ".treasure_only", treasure);
	}

	/**
	 * Three strictly increasing integers, each greater than 1, at most {@code max}, and allowed
	 * by the given predicate.
	 */
	public static boolean isValidLevels(Object value, int max, IntPredicate extra) {
		// Also rejects null, and any list not of exactly LEVELS entries.
		if (!(value instanceof List<?> list) || list.size() != LEVELS) return false;
		// Starting at 1 forces the first value to be at least 2. [2, 4, 8] with max 10 passes,
		// while [2, 2, 3] fails.
		long previous = 1; // every value has to be greater than the one before it, the first greater than 1
		for (Object element : list) {
			// Both Integer and Long are accepted, since parsed config numbers may come back as
			// either.
			if (!(element instanceof Integer) && !(element instanceof Long)) return false;
			long current = ((Number) element).longValue();
			// The int cast runs only after the range checks pass, so it never truncates.
			if (current <= previous || current > max || !extra.test((int) current)) return false;
			previous = current;
		}
		return true;
	}
}
