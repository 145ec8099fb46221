// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

// Moves by its speed under gravity with air drag; no block collision here. Drawing does nothing.
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean hasPhysics = true;
    protected int age;
    /**
     * Fixed at 20 here, while the game's constructor picks a random lifetime.
     */
    protected int lifetime = 20;
    protected float gravity;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;
    protected final RandomSource random = RandomSource.create();
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        setPos(x + xd, y + yd, z + zd);
        // A fixed 0.98 here; the game reads its friction field.
        xd *= 0.98;
        yd *= 0.98;
        zd *= 0.98;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }
    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
}
