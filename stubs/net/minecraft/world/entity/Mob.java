// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private static final float DEFAULT_DROP_CHANCE = 0.085F;
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    protected int xpReward;
    @Nullable
    private LivingEntity target;
    private boolean aggressive;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        if (!level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() { }
    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation getNavigation() { return this.navigation; }
    public MoveControl getMoveControl() { return this.moveControl; }
    public LookControl getLookControl() { return this.lookControl; }

    @Override
    protected void serverAiStep() {
        // Vanilla fully re-evaluates goals only every other tick and also ticks sensing and jump
        // control; here both selectors tick fully every tick.
        this.targetSelector.tick();
        this.goalSelector.tick();
        this.navigation.tick();
        customServerAiStep();
        this.moveControl.tick();
        this.lookControl.tick();
    }

    protected void customServerAiStep() { }

    @Nullable
    public LivingEntity getTarget() { return this.target; }

    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(
                new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isAggressive() { return this.aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    // Despawning is not modelled, so every mob already persists.
    public void setPersistenceRequired() { }
    public boolean removeWhenFarAway(double distanceSq) { return true; }
    protected boolean shouldDespawnInPeaceful() { return false; }

    @Nullable
    protected SoundEvent getAmbientSound() { return null; }

    /**
     * Vanilla finalizeSpawn also takes difficulty and group data, rolls left-handedness and adds a
     * random follow-range bonus; here only the event is posted.
     */
    public void finalizeSpawn(ServerLevel level, MobSpawnType spawnType) {
        NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(this, level, getX(), getY(), getZ(), spawnType));
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return Stream.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD).map(this::getItemBySlot).toList();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return this.equipment.getOrDefault(slot, ItemStack.EMPTY); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { this.equipment.put(slot, stack); }

    /**
     * Always right here; vanilla mobs can be left-handed.
     */
    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public boolean isBodyArmorItem(ItemStack stack) { return false; }
    public void setGuaranteedDrop(EquipmentSlot slot) { this.dropChances.put(slot, 2.0F); }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = this.dropChances.getOrDefault(slot, DEFAULT_DROP_CHANCE);
            // Vanilla also skips items that prevent equipment drops and randomly damages
            // non-guaranteed items before dropping them.
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0F) && this.random.nextFloat() < chance) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getBaseExperienceReward() { return this.xpReward; }
}
