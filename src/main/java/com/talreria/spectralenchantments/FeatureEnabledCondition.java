/*
 * A NeoForge load condition that gates a data file on a config switch. A data file names the
 * switch with a "feature" field, which CODEC decodes into a Which constant; test then reads that
 * feature's enabled value from SpectralConfig whenever the condition is checked.
 */
package com.talreria.spectralenchantments;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.StringRepresentable;
import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Loads a data file only if a given feature is enabled in the config.
 */
public record FeatureEnabledCondition(Which feature) implements ICondition {
	/**
	 * Which feature to read back from {@link SpectralConfig}.
	 */
	public enum Which implements StringRepresentable {
		ENCHANTING_INDEX("enchanting_index");

		/**
		 * fromEnum matches on getSerializedName, so data files must spell the feature
		 * "enchanting_index", not the constant name.
		 */
		static final Codec<Which> CODEC = StringRepresentable.fromEnum(Which::values);

		private final String name;

		Which(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() {
			return name;
		}
	}

	public static final MapCodec<FeatureEnabledCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		Which.CODEC.fieldOf("feature").forGetter(FeatureEnabledCondition::feature)
	).apply(instance, FeatureEnabledCondition::new));

	@Override
	public boolean test(IContext context) {
		// This switch has no default arm, so any new Which constant must be given a case here
		// before the code compiles.
		return switch (feature) {
			case ENCHANTING_INDEX -> SpectralConfig.ENCHANTING_INDEX.enabled();
		};
	}

	@Override
	public MapCodec<? extends ICondition> codec() {
		return CODEC;
	}
}
