/*
 * Covers the config layer: validation of three-entry per-level lists, lookups that clamp an
 * enchantment level into a list, and where the common and server files live. It also checks the
 * conditions that follow the enabled and treasure settings, and JumpPhysics conversions between
 * jump speed and height.
 */
package com.talreria.spectralenchantments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talreria.spectralenchantments.boots.JumpPhysics;

import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpectralConfigTest {
	@Test
	void levelsMustRiseFromAboveOneWithinTheMaximum() {
		// A valid list holds exactly three whole numbers, Integer or Long, starting above 1,
		// rising strictly, at most the maximum, and each accepted by the predicate.
		assertTrue(SpectralConfig.isValidLevels(List.of(2, 4, 8), 10, n -> true));
		assertTrue(SpectralConfig.isValidLevels(List.of(2L, 4L, 10L), 10, n -> true), "parsed numbers may be Longs");
		assertFalse(SpectralConfig.isValidLevels(List.of(2, 2, 3), 10, n -> true), "not strictly increasing");
		assertFalse(SpectralConfig.isValidLevels(List.of(1, 2, 3), 10, n -> true), "first not above 1");
		assertFalse(SpectralConfig.isValidLevels(List.of(2, 4, 11), 10, n -> true), "above the maximum");
		assertFalse(SpectralConfig.isValidLevels(List.of(2, 4), 10, n -> true), "too short");
		assertFalse(SpectralConfig.isValidLevels(List.of(2, 4, 6, 8), 10, n -> true), "too long");
		assertFalse(SpectralConfig.isValidLevels(List.of(2.0, 4.0, 6.0), 10, n -> true), "not whole numbers");
		assertFalse(SpectralConfig.isValidLevels(List.of(3, 4, 5), 10, n -> n % 2 == 1), "refused by the extra rule");
		assertFalse(SpectralConfig.isValidLevels(null, 10, n -> true));
	}

	@Test
	void perLevelValuesClampTheLevel(@TempDir Path dir) {
		TestGames.start(dir, "", "[broadBreaker]\nareas = [3, 5, 9]\n");
		// Level 0 clamps to the first entry and level 7 to the last; between those, level n reads
		// entry n - 1.
		assertEquals(3, SpectralConfig.BROAD_BREAKER.area(0));
		assertEquals(5, SpectralConfig.BROAD_BREAKER.area(2));
		assertEquals(9, SpectralConfig.BROAD_BREAKER.area(7));
	}

	@Test
	void wholeNumberHeightsReadAsHeightsAndFilesCarryTheirNames(@TempDir Path dir) {
		// Integers in the heights list still read as doubles, with level 3 giving 5.0.
		TestGames.start(dir, "", "[highJump]\nheights = [2, 3, 5]\n");
		assertEquals(5.0, SpectralConfig.HIGH_JUMP.height(3));
		assertEquals(2.0, SpectralConfig.HIGH_JUMP.height(1));
		// The paths match where TestGames wrote the files, with the server file under the world's
		// serverconfig folder.
		assertTrue(Launcher.CONFIG_FILES.contains(dir.resolve("config").resolve(SpectralConfig.COMMON_FILE)));
		assertTrue(Launcher.CONFIG_FILES.contains(dir.resolve("world/serverconfig").resolve(SpectralConfig.SERVER_FILE)));
	}

	@Test
	void conditionsFollowTheConfig(@TempDir Path dir) {
		TestGames.start(dir, "[broadBreaker]\nenabled = false\ntreasure_only = true\n[gather]\ntreasure_only = true\n"
				+ "[enchantingIndex]\nenabled = false\n", "");
		// Each condition is tested with a null context, so the result comes from the config alone.
		assertFalse(new EnchantmentEnabledCondition(EnchantmentEnabledCondition.Which.BROAD_BREAKER).test(null));
		assertTrue(new EnchantmentEnabledCondition(EnchantmentEnabledCondition.Which.GATHER).test(null));
		assertFalse(new EnchantmentTreasureOnlyCondition(EnchantmentEnabledCondition.Which.BROAD_BREAKER).test(null),
				"a disabled enchantment is never treasure");
		assertTrue(new EnchantmentTreasureOnlyCondition(EnchantmentEnabledCondition.Which.GATHER).test(null));
		// POSSESSION_CURSE is never set in the config and reads false.
		assertFalse(new EnchantmentTreasureOnlyCondition(EnchantmentEnabledCondition.Which.POSSESSION_CURSE).test(null));
		assertFalse(new FeatureEnabledCondition(FeatureEnabledCondition.Which.ENCHANTING_INDEX).test(null));
	}

	@Test
	void jumpHeightsFollowTheKinematics() {
		// 0.42 is the vanilla jump speed, and 1.2522 is the height it reaches.
		assertEquals(1.2522, JumpPhysics.VANILLA_JUMP_HEIGHT, 1e-3);
		assertEquals(0.42, JumpPhysics.speedFor(JumpPhysics.VANILLA_JUMP_HEIGHT), 1e-4);
		// Converting a height to a speed and back never falls short of the height asked for.
		assertTrue(JumpPhysics.heightFor(JumpPhysics.speedFor(3.0)) >= 3.0);
		// NaN and negative inputs both come back as 0.
		assertEquals(0, JumpPhysics.speedFor(Double.NaN));
		assertEquals(0, JumpPhysics.heightFor(-1));
	}
}
