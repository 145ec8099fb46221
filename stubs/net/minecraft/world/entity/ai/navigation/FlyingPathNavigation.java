// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    // Doors and water do not matter to the straight-line movement here.
    public void setCanOpenDoors(boolean canOpenDoors) { }
    public void setCanFloat(boolean canFloat) { }
    public void setCanPassDoors(boolean canPassDoors) { }
}
