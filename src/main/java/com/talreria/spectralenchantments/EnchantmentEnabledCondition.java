/*
 * A NeoForge resource condition that reads which enchantment a data file names and passes when
 * SpectralConfig has that enchantment enabled. The codec decodes the named string into a Which
 * constant, and test maps that constant to its config section's enabled flag. codec() hands back
 * the same CODEC so the condition can be written out again in the shape it was read. No state is
 * kept beyond the single enum value held by the record.
 */
package com.talreria.spectralenchantments;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.StringRepresentable;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Resource condition that passes when the given enchantment is enabled in the config.
 */
public record EnchantmentEnabledCondition(Which enchantment) implements ICondition {
    /**
     * Reads a map with one "enchantment" field, decoded through Which.CODEC; for example
     * {"enchantment": "gather"} becomes EnchantmentEnabledCondition(GATHER), whose test returns
     * SpectralConfig.GATHER.enabled().
     */
    public static final MapCodec<EnchantmentEnabledCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Which.CODEC.fieldOf("enchantment").forGetter(EnchantmentEnabledCondition::enchantment)
    ).apply(instance, EnchantmentEnabledCondition::new));

    @Override
    public boolean test(IContext context) {
        // The switch expression has no default branch, so adding a Which constant without a
        // matching case here stops compilation rather than silently passing or failing.
        return switch (enchantment) {
            case BROAD_BREAKER -> SpectralConfig.BROAD_BREAKER.enabled();
            case FAR_MINER -> SpectralConfig.FAR_MINER.enabled();
            case GATHER -> SpectralConfig.GATHER.enabled();
            case BRANCH_FINDING -> SpectralConfig.BRANCH_FINDING.enabled();

            case ANIMATED -> SpectralConfig.ANIMATED.enabled();
            case CATAPULTING -> SpectralConfig.CATAPULTING.enabled();
            case EXPLOSIVE_BOLTS -> SpectralConfig.EXPLOSIVE_BOLTS.enabled();
            case DOPPELGANGER -> SpectralConfig.DOPPELGANGER.enabled();

            case POSSESSION_CURSE -> SpectralConfig.POSSESSION_CURSE.enabled();
            case HAUNTING_CURSE -> SpectralConfig.HAUNTING_CURSE.enabled();

            case HIGH_JUMP -> SpectralConfig.HIGH_JUMP.enabled();
            case SPRINGY -> SpectralConfig.SPRINGY.enabled();
            case ALARMING -> SpectralConfig.ALARMING.enabled();
        };
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }

    /**
     * Each constant carries the lowercase string that data files use, and getSerializedName
     * returns that string for both decoding and encoding.
     */
    public enum Which implements StringRepresentable {
        BROAD_BREAKER("broad_breaker"),
        FAR_MINER("far_miner"),
        GATHER("gather"),
        BRANCH_FINDING("branch_finding"),

        ANIMATED("animated"),
        CATAPULTING("catapulting"),
        EXPLOSIVE_BOLTS("explosive_bolts"),
        DOPPELGANGER("doppelganger"),

        POSSESSION_CURSE("possession_curse"),
        HAUNTING_CURSE("haunting_curse"),

        HIGH_JUMP("high_jump"),
        SPRINGY("springy"),
        ALARMING("alarming");

        /**
         * fromEnum matches the incoming string against each constant's getSerializedName, so a
         * misspelled name such as "broadbreaker" fails to decode instead of picking a constant.
         */
        final static Codec<Which> CODEC = StringRepresentable.fromEnum(Which::values);

        private final String name;
        Which(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }
}
