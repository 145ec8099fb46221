// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return new EntityTypeTest<>() {
            public T tryCast(B entity) { return clazz.isInstance(entity) ? clazz.cast(entity) : null; }
        };
    }

    T tryCast(B entity);
}
