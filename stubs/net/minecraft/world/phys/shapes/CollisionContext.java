// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

// Shapes here do not depend on who asks, so every context is the same.
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};

    static CollisionContext empty() { return EMPTY; }
    static CollisionContext of(Entity entity) { return EMPTY; }
}
