// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.effect;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

// The ambient/visible/icon flags only affect drawing and are not kept.
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private final Set<EffectCure> cures = new HashSet<>();


    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        effect.value().fillEffectCures(this.cures, this);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration, amplifier);
    }

    public MobEffectInstance(MobEffectInstance other) { this(other.effect, other.duration, other.amplifier); }
    public Holder<MobEffect> getEffect() { return this.effect; }
    public int getDuration() { return this.duration; }
    public int getAmplifier() { return this.amplifier; }
    public boolean isInfiniteDuration() { return this.duration == INFINITE_DURATION; }
    public Set<EffectCure> getCures() { return this.cures; }

    public boolean update(MobEffectInstance other) {
        if (other.amplifier > this.amplifier
                || other.amplifier == this.amplifier && (other.isInfiniteDuration() || !isInfiniteDuration() && other.duration > this.duration)) {
            this.amplifier = other.amplifier;
            this.duration = other.duration;
            return true;
        }
        return false;
    }

    // One tick (none of the effects here acts per tick); false once it has run out.
    public boolean tick(LivingEntity entity) {
        if (!isInfiniteDuration() && this.duration > 0) this.duration--;
        return this.duration != 0;
    }
}
