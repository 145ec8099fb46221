/*
 * A resource condition that passes only when SpectralConfig has the named enchantment both enabled
 * and marked treasure-only. It reuses EnchantmentEnabledCondition.Which and the same single
 * "enchantment" field, so both conditions accept identical data.
 */
package com.talreria.spectralenchantments;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Resource condition that passes when the given enchantment is enabled and set to
 * treasure only in the config. Curses never pass.
 */
public record EnchantmentTreasureOnlyCondition(EnchantmentEnabledCondition.Which enchantment) implements ICondition {
    /**
     * The same field layout as EnchantmentEnabledCondition, so {"enchantment": "far_miner"}
     * decodes to EnchantmentTreasureOnlyCondition(FAR_MINER).
     */
    public static final MapCodec<EnchantmentTreasureOnlyCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            EnchantmentEnabledCondition.Which.CODEC.fieldOf("enchantment").forGetter(EnchantmentTreasureOnlyCondition::enchantment)
    ).apply(instance, EnchantmentTreasureOnlyCondition::new));

    @Override
    public boolean test(IContext context) {
        // Each case checks enabled() first, so an enchantment that is treasure-only but disabled
        // yields false.
        return switch (enchantment) {
            case BROAD_BREAKER -> SpectralConfig.BROAD_BREAKER.enabled() && SpectralConfig.BROAD_BREAKER.treasureOnly();
            case FAR_MINER -> SpectralConfig.FAR_MINER.enabled() && SpectralConfig.FAR_MINER.treasureOnly();
            case GATHER -> SpectralConfig.GATHER.enabled() && SpectralConfig.GATHER.treasureOnly();
            case BRANCH_FINDING -> SpectralConfig.BRANCH_FINDING.enabled() && SpectralConfig.BRANCH_FINDING.treasureOnly();

            case ANIMATED -> SpectralConfig.ANIMATED.enabled() && SpectralConfig.ANIMATED.treasureOnly();
            case CATAPULTING -> SpectralConfig.CATAPULTING.enabled() && SpectralConfig.CATAPULTING.treasureOnly();
            case EXPLOSIVE_BOLTS -> SpectralConfig.EXPLOSIVE_BOLTS.enabled() && SpectralConfig.EXPLOSIVE_BOLTS.treasureOnly();
            case DOPPELGANGER -> SpectralConfig.DOPPELGANGER.enabled() && SpectralConfig.DOPPELGANGER.treasureOnly();

            // Both curse constants return false without reading SpectralConfig, whatever their
            // settings.
            case POSSESSION_CURSE, HAUNTING_CURSE -> false;

            case HIGH_JUMP -> SpectralConfig.HIGH_JUMP.enabled() && SpectralConfig.HIGH_JUMP.treasureOnly();
            case SPRINGY -> SpectralConfig.SPRINGY.enabled() && SpectralConfig.SPRINGY.treasureOnly();
            case ALARMING -> SpectralConfig.ALARMING.enabled() && SpectralConfig.ALARMING.treasureOnly();
        };
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
