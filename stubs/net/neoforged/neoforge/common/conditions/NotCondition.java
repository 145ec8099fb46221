// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record NotCondition(ICondition value) implements ICondition {
    public static final MapCodec<NotCondition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ICondition.CODEC.fieldOf("value").forGetter(NotCondition::value)).apply(instance, NotCondition::new));

    public boolean test(IContext context) { return !value.test(context); }

    public MapCodec<? extends ICondition> codec() { return CODEC; }
}
