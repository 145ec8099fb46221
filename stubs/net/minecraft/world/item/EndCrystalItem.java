// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

public class EndCrystalItem extends Item {
    public EndCrystalItem(Properties properties) { super(properties); }
}
