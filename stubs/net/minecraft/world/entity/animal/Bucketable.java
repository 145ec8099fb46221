// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;

public interface Bucketable {
    boolean fromBucket();

    void setFromBucket(boolean fromBucket);

    void loadFromBucketTag(CompoundTag tag);
}
