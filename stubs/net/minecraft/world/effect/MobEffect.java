// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.effect;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.EffectCures;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return this.category; }

    public int getColor() { return this.color; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) { cures.add(EffectCures.MILK); }
}
