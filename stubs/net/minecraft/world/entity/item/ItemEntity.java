// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.EventHooks;

public class ItemEntity extends Entity {
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    public int lifespan = 6000;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
        setYRot(this.random.nextFloat() * 360.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    public ItemStack getItem() { return this.item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public int getAge() { return this.age; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public void setNoPickUpDelay() { this.pickupDelay = 0; }
    public void setThrower(Entity thrower) { this.thrower = thrower.getUUID(); }
    public void setTarget(@Nullable UUID target) { this.target = target; }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public boolean isAttackable() { return false; }

    @Override
    public void tick() {
        if (this.item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (this.pickupDelay > 0 && this.pickupDelay != INFINITE_PICKUP_DELAY) this.pickupDelay--;
        Vec3 before = getDeltaMovement();
        applyGravity();
        // Unlike Minecraft, items here neither float in water or lava nor merge with nearby stacks
        // of the same item.
        if (!this.onGround || getDeltaMovement().horizontalDistanceSqr() > 1.0E-5 || (this.tickCount + getId()) % 4 == 0) {
            move(MoverType.SELF, getDeltaMovement());
            double friction = this.onGround ? 0.6 * 0.98 : 0.98;
            setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
            if (this.onGround && before.y < 0.0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        }
        // The lifespan stays at 6000 unless set; NeoForge sets it from the item and fires an
        // expire event that can extend it before removal.
        if (++this.age >= this.lifespan && !level().isClientSide) discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide || this.pickupDelay > 0) return;
        TriState canPickup = EventHooks.fireItemPickupPre(this, player).canPickup();
        if (canPickup == TriState.FALSE) return;
        ItemStack stack = getItem();
        int count = stack.getCount();
        ItemStack before = stack.copy();
        if ((canPickup == TriState.TRUE || this.target == null || this.target.equals(player.getUUID()))
                && (player.getInventory().add(stack) || stack.getCount() < count)) {
            EventHooks.fireItemPickupPost(this, player, before.copyWithCount(count - stack.getCount()));
            player.awardStat(Stats.ITEM_PICKED_UP.get(before.getItem()), count - stack.getCount());
            if (stack.isEmpty()) discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { }
}
