// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }
    private ItemStack item = ItemStack.EMPTY;

    public ItemStack getItem() { return this.item; }
    public void setItem(ItemStack stack) { this.item = stack; }

    // An empty frame takes one of the held item; a filled one would turn its item (the turn is not kept).
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (this.item.isEmpty() && held.isEmpty()) return InteractionResult.PASS;
        if (this.item.isEmpty() && !level().isClientSide) {
            setItem(held.copyWithCount(1));
            if (!player.hasInfiniteMaterials()) held.shrink(1);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
}
