// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.NonNullList;
import net.minecraft.core.Rotations;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ArmorStand extends LivingEntity {
    public final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
    public long lastHit;
    private final Rotations leftArmPose = new Rotations(-10.0F, 0.0F, -10.0F);
    private final Rotations rightArmPose = new Rotations(-15.0F, 0.0F, 10.0F);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }

    @Override
    public Iterable<ItemStack> getArmorSlots() { return this.armorItems; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> this.handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> this.armorItems.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> this.handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> this.armorItems.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> { }
        }
    }

    // A held item goes on in its own slot, one of it, and what was there comes to the hand; an empty
    // hand takes the item at the height clicked (the main hand at the chest when no chestplate is on).
    @Override
    public InteractionResult interactAt(Player player, Vec3 hit, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        double y = hit.y / getBbHeight();
        // Hand slots always accept items here; Minecraft refuses them on a stand that does not
        // show its arms.
        EquipmentSlot slot = !held.isEmpty() ? getEquipmentSlotForItem(held) : y >= 0.8 ? EquipmentSlot.HEAD
                : y >= 0.45 ? (getItemBySlot(EquipmentSlot.CHEST).isEmpty() ? EquipmentSlot.MAINHAND : EquipmentSlot.CHEST)
                : y >= 0.2 ? EquipmentSlot.LEGS : EquipmentSlot.FEET;
        ItemStack old = getItemBySlot(slot);
        if (held.isEmpty() && old.isEmpty() || held.getCount() > 1 && !old.isEmpty()) return InteractionResult.FAIL;
        if (level().isClientSide) return InteractionResult.SUCCESS;
        // A creative player loses the item here; Minecraft puts a copy into an empty slot and
        // leaves the held stack whole.
        setItemSlot(slot, held.split(1));
        if (held.isEmpty()) player.setItemInHand(hand, old);
        return InteractionResult.CONSUME;
    }

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public Rotations getLeftArmPose() { return this.leftArmPose; }
    public Rotations getRightArmPose() { return this.rightArmPose; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean isAffectedByPotions() { return false; }

    @Override
    public boolean canBeSeenAsEnemy() { return false; }

    // A player's second punch within 5 ticks (or one in creative) breaks it.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved()) return false;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            remove(RemovalReason.KILLED);
            return false;
        }
        // Damage not from a player is ignored in this stub; in Minecraft explosions break the
        // stand and fire burns it down.
        if (isInvulnerableTo(source) || isInvisible() || !(source.getEntity() instanceof Player player) || !player.mayBuild()) return false;
        if (player.hasInfiniteMaterials()) {
            remove(RemovalReason.KILLED);
            return true;
        }
        long now = level().getGameTime();
        if (now - this.lastHit > 5L) {
            this.lastHit = now;
        } else {
            spawnAtLocation(new ItemStack(Items.ARMOR_STAND));
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                spawnAtLocation(getItemBySlot(slot));
                setItemSlot(slot, ItemStack.EMPTY);
            }
            remove(RemovalReason.KILLED);
        }
        return true;
    }
}
