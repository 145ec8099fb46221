// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

// Sits at the eyes of the entity it was set up for (no third-person offset).
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private boolean detached;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        this.position = entity.getEyePosition(partialTick);
    }

    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return entity; }
    public boolean isDetached() { return detached; }
}
