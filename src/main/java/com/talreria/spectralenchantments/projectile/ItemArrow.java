/*
 * Arrow projectiles carry one item stack in synced entity data, so the client sees it too.
 * `setItem` stores the stack and `getItem` reads it back for rendering. `defineSynchedData`
 * registers the entry with an empty default.
 */
package com.talreria.spectralenchantments.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Base for arrow-like projectiles that carry a single synced item stack, exposed through
 * {@link ItemSupplier} so the client can render it.
 */
public abstract class ItemArrow extends AbstractArrow implements ItemSupplier {
    private static final EntityDataAccessor<ItemStack> ITEM =
            SynchedEntityData.defineId(ItemArrow.class, EntityDataSerializers.ITEM_STACK);

    protected ItemArrow(EntityType<? extends ItemArrow> type, Level level) {
        super(type, level);
    }

    protected ItemArrow(EntityType<? extends ItemArrow> type, LivingEntity owner, Level level,
                        ItemStack pickup, ItemStack weapon) {
        super(type, owner, level, pickup, weapon);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's synced fields must still be defined, so the parent call stays before the
        // item entry.
        super.defineSynchedData(builder);
        // Until `setItem` runs, `getItem` returns the empty stack.
        builder.define(ITEM, ItemStack.EMPTY);
    }

    protected void setItem(ItemStack stack) {
        // A stack of 16 is stored as a one-item copy, so later changes to the caller's stack don't
        // reach the synced value.
        this.entityData.set(ITEM, stack.copyWithCount(1));
    }

    @Override
    public ItemStack getItem() {
        return this.entityData.get(ITEM);
    }
}
