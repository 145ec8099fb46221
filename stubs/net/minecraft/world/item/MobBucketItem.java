// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.material.Fluid;

public class MobBucketItem extends BucketItem {
    public final EntityType<? extends Mob> type;

    public MobBucketItem(EntityType<? extends Mob> type, Fluid content, Properties properties) {
        super(content, properties);
        this.type = type;
    }
}
