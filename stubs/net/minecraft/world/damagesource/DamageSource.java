// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    @Nullable
    public Entity getDirectEntity() { return this.directEntity; }
    @Nullable
    public Entity getEntity() { return this.causingEntity; }

    @Nullable
    public ItemStack getWeaponItem() { return this.directEntity != null ? this.directEntity.getWeaponItem() : null; }
    public boolean is(TagKey<DamageType> tag) { return this.type.is(tag); }
    public boolean is(ResourceKey<DamageType> key) { return this.type.is(key); }
    public DamageType type() { return this.type.value(); }
}
