// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.player;

import java.util.Collection;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerFlyableFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.uuid = gameProfile.getId();
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(this.inventory, !level.isClientSide, this);
        this.containerMenu = this.inventoryMenu;
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Fewer attributes than Minecraft's player: entity interaction range, block break speed,
        // mining efficiency, luck, sneaking speed and sweeping damage ratio are not added here.
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.SUBMERGED_MINING_SPEED);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public Inventory getInventory() { return this.inventory; }
    public Abilities getAbilities() { return this.abilities; }
    public ItemCooldowns getCooldowns() { return this.cooldowns; }

    @Override
    public Component getName() { return Component.literal(this.gameProfile.getName()); }

    @Override
    public boolean hasInfiniteMaterials() { return this.abilities.instabuild; }
    public boolean mayBuild() { return this.abilities.mayBuild; }
    public boolean mayInteract(Level level, BlockPos pos) { return level.mayInteract(this, pos); }

    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
        // Adventure mode restricts every block here when building is off; Minecraft still allows
        // the action when the main-hand item's can_break rules match the block.
        return gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE && !mayBuild();
    }

    // Command and structure blocks: creative players (operator rights are not modelled).
    public boolean canUseGameMasterBlocks() { return this.abilities.instabuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }

    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        double range = blockInteractionRange() + extra;
        return new AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        // Chat and the action bar are not simulated.
    }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    public void awardStat(Stat<?> stat, int amount) {
        // Statistics are not kept.
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() { return this.inventory.armor; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> this.inventory.getSelected();
            case OFFHAND -> this.inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> this.inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> this.inventory.setItem(this.inventory.selected, stack);
            case OFFHAND -> this.inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> this.inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override
    public void tick() {
        super.tick();
        // Food data is never ticked here, so hunger, exhaustion and natural healing stand still;
        // Minecraft ticks it on the server each tick.
        this.cooldowns.tick();
        this.attackStrengthTicker++;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getHealth() > 0.0F && !isSpectator()) {
            // Minecraft widens this box to take in a ridden vehicle's box; here only the player's
            // own box counts.
            for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                if (!entity.isRemoved()) entity.playerTouch(this);
            }
        }
    }

    @Override
    public void travel(Vec3 input) {
        if (this.abilities.flying) {
            double y = getDeltaMovement().y;
            super.travel(input);
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x, y * 0.6, motion.z);
            this.fallDistance = 0.0F;
        } else {
            super.travel(input);
        }
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        if (this.abilities.mayfly) {
            NeoForge.EVENT_BUS.post(new PlayerFlyableFallEvent(this, fallDistance, multiplier));
            return false;
        }
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // The game rules that turn off drowning, fall, fire and freeze damage for players are not
        // read in this stub.
        return super.isInvulnerableTo(source) || this.abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean canBeSeenAsEnemy() { return !this.abilities.invulnerable && super.canBeSeenAsEnemy(); }

    public float getAttackStrengthScale(float partialTick) {
        return Mth.clamp((float) ((this.attackStrengthTicker + partialTick) * getAttributeValue(Attributes.ATTACK_SPEED) / 20.0), 0.0F, 1.0F);
    }

    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled() || !target.isAttackable()) return;
        ItemStack weapon = getWeaponItem();
        DamageSource source = damageSources().playerAttack(this);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (level() instanceof ServerLevel serverLevel) {
            damage = EnchantmentHelper.modifyDamage(serverLevel, weapon, target, source, damage);
        }
        float scale = getAttackStrengthScale(0.5F);
        // Minecraft applies this curve to the base damage only and scales the enchantment bonus by
        // the plain charge, and it keeps that bonus out of the critical factor; here the whole sum
        // gets both.
        damage *= 0.2F + scale * scale * 0.8F;
        this.attackStrengthTicker = 0;
        // Only a charged, falling hit is needed here; Minecraft also rules out critical hits while
        // climbing, in water, blinded, riding or sprinting.
        if (scale > 0.9F && this.fallDistance > 0.0F && !onGround()) damage *= 1.5F;
        if (!target.hurt(source, damage)) return;
        if (target instanceof LivingEntity living) {
            if (level() instanceof ServerLevel serverLevel) {
                EnchantmentHelper.doPostAttackEffectsWithItemSource(serverLevel, living, source, weapon);
            }
            if (!weapon.isEmpty() && weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
        }
        setLastHurtMob(target);
    }

    // A right-click on an entity as the client sends it: at the point looked at (EntityInteractSpecific, then
    // the entity's interactAt); if that did not consume it, EntityInteract, the entity's interact, then the
    // held item on a living target. A cancelled event gives its cancellation result.
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        Vec3 eye = getEyePosition();
        AABB box = entity.getBoundingBox();
        Vec3 hit = box.clip(eye, eye.add(getLookAngle().scale(8.0))).orElse(box.getCenter()).subtract(entity.position());
        PlayerInteractEvent.EntityInteractSpecific specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, hand, entity, hit));
        InteractionResult result = specific.isCanceled() ? specific.getCancellationResult() : entity.interactAt(this, hit, hand);
        if (result.consumesAction()) return result;
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        result = entity.interact(this, hand);
        if (result.consumesAction() || stack.isEmpty() || !(entity instanceof LivingEntity living)) return result;
        // A creative player's held stack is not restored here; Minecraft puts its count back when
        // the use took some of it.
        return stack.interactLivingEntity(this, living, hand);
    }

    public int getXpNeededForNextLevel() {
        return this.experienceLevel >= 30 ? 112 + (this.experienceLevel - 30) * 9
                : this.experienceLevel >= 15 ? 37 + (this.experienceLevel - 15) * 5 : 7 + this.experienceLevel * 2;
    }

    public void giveExperiencePoints(int xp) {
        this.experienceProgress += (float) xp / getXpNeededForNextLevel();
        this.totalExperience = Math.max(0, this.totalExperience + xp);
        while (this.experienceProgress < 0.0F && this.experienceLevel > 0) {
            float points = this.experienceProgress * getXpNeededForNextLevel();
            this.experienceLevel--;
            this.experienceProgress = 1.0F + points / getXpNeededForNextLevel();
        }
        this.experienceProgress = Math.max(0.0F, this.experienceProgress);
        while (this.experienceProgress >= 1.0F) {
            this.experienceProgress = (this.experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            this.experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        this.experienceLevel += levels;
        if (this.experienceLevel < 0) {
            this.experienceLevel = 0;
            this.experienceProgress = 0.0F;
            this.totalExperience = 0;
        }
    }

    @Override
    protected boolean isAlwaysExperienceDropper() { return true; }

    @Override
    protected int getBaseExperienceReward() { return isSpectator() ? 0 : Math.min(this.experienceLevel * 7, 100); }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }

    // NeoForge's ItemTossEvent may refuse the thrown item (no entity then); death drops are captured instead.
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean traceItem) {
        if (stack.isEmpty()) return null;
        if (level().isClientSide) swing(InteractionHand.MAIN_HAND);
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (traceItem) item.setThrower(this);
        // Minecraft throws at a random speed of up to 0.5 here and adds a small random spread to
        // aimed throws; this stub's speeds are fixed.
        if (throwRandomly) {
            float angle = this.random.nextFloat() * Mth.TWO_PI;
            item.setDeltaMovement(-Mth.sin(angle) * 0.25, 0.2, Mth.cos(angle) * 0.25);
        } else {
            item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        }
        Collection<ItemEntity> captured = captureDrops();
        if (captured != null) {
            captured.add(item);
            return item;
        }
        if (level().isClientSide || NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this)).isCanceled()) return null;
        level().addFreshEntity(item);
        return item;
    }

    @Override
    protected void dropEquipment() { this.inventory.dropAll(); }

    // NeoForge's LivingGetProjectileEvent has the last word on the ammunition found.
    @Override
    public ItemStack getProjectile(ItemStack weapon) {
        if (!(weapon.getItem() instanceof ProjectileWeaponItem item)) return ItemStack.EMPTY;
        ItemStack ammo = ProjectileWeaponItem.getHeldProjectile(this, item.getSupportedHeldProjectiles(weapon));
        if (ammo.isEmpty()) {
            Predicate<ItemStack> supported = item.getAllSupportedProjectiles(weapon);
            for (int i = 0; i < this.inventory.getContainerSize() && ammo.isEmpty(); i++) {
                if (supported.test(this.inventory.getItem(i))) ammo = this.inventory.getItem(i);
            }
        }
        if (ammo.isEmpty() && hasInfiniteMaterials()) ammo = new ItemStack(Items.ARROW);
        return NeoForge.EVENT_BUS.post(new LivingGetProjectileEvent(this, weapon, ammo)).getProjectileItemStack();
    }

    public boolean canEat(boolean canAlwaysEat) { return this.abilities.invulnerable || canAlwaysEat || this.foodData.needsFood(); }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        this.foodData.eat(food);
        return super.eat(level, stack, food);
    }

    // NeoForge's BreakSpeed event adjusts it (-1 when cancelled).
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        float speed = getMainHandItem().getDestroySpeed(state);
        // Efficiency, Haste, Mining Fatigue and the block break speed attribute do not change the
        // speed here as they do in Minecraft.
        if (isEyeInFluid(FluidTags.WATER)) speed *= (float) getAttributeValue(Attributes.SUBMERGED_MINING_SPEED);
        if (!onGround()) speed /= 5.0F;
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, pos));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }
}
