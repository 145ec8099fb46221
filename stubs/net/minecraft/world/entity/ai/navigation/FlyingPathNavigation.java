// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors, canFloat, canPassDoors;

    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public void setCanPassDoors(boolean canPassDoors) { this.canPassDoors = canPassDoors; }
}
