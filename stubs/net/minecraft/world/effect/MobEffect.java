// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.effect;

import java.util.Set;

import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.EffectCures;

public class MobEffect {
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) { this.color = color; }
    public int getColor() { return this.color; }
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) { cures.add(EffectCures.MILK); }
}
