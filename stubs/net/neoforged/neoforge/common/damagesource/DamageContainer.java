// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

// One hurt call's damage: what is left of the amount after reductions.
public class DamageContainer {
    private final DamageSource source;
    private float newDamage;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() { return source; }

    public float getNewDamage() { return newDamage; }

    public void setNewDamage(float newDamage) { this.newDamage = newDamage; }
}
