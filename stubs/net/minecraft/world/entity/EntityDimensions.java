// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public record EntityDimensions(float width, float height, float eyeHeight) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) { return new EntityDimensions(this.width, this.height, eyeHeight); }

    public AABB makeBoundingBox(double x, double y, double z) {
        float half = this.width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + this.height, z + half);
    }
}
