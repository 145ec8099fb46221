// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

// An immutable wrapper of a CompoundTag: reads hand out copies.
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) { this.tag = tag; }

    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }

    public CompoundTag copyTag() { return tag.copy(); }

    public boolean isEmpty() { return tag.isEmpty(); }

    public boolean equals(Object o) { return o instanceof CustomData other && tag.equals(other.tag); }

    public int hashCode() { return tag.hashCode(); }
}
