package com.talreria.spectralenchantments.animated;

import com.talreria.spectralenchantments.ModComponents;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.StackCooldowns;
import com.talreria.spectralenchantments.spectral.FlyingWeaponEntity;
import com.talreria.spectralenchantments.spectral.WeaponProfile;
import com.talreria.spectralenchantments.spectral.WeaponStrike;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A weapon flying on its own, in one of four modes:
 *
 * <ul>
 *   <li><b>Guarding</b> ({@link #stand}): taken from an armor stand's hand,
 *       defends the area around the stand and returns when no threats remain.</li>
 *   <li><b>Deployed</b> ({@link #owner}): fights around an anchor point while the
 *       weapon stays in the owner's inventory; returns when recalled, when its
 *       time runs out, or when the owner moves too far away.</li>
 *   <li><b>Thrown</b> ({@link #owner}): carries the weapon itself, fights around
 *       an anchor point and hands the item back to the owner on return. Only
 *       this mode is saved.</li>
 *   <li><b>Companion</b> ({@link #owner}): follows the owner and fights the
 *       targets it is given for as long as it keeps being claimed.</li>
 * </ul>
 */
public class AnimatedWeaponEntity extends FlyingWeaponEntity {
    public static final byte GUARDING = 0;
    public static final byte DEPLOYED = 1;
    public static final byte THROWN = 2;
    public static final byte COMPANION = 3;

    private static final double SEEK_SPEED = 0.6;
    private static final double RETURN_SPEED = 0.7;
    /**
     * Extra reach allowed when a started attack resolves.
     */
    private static final double HIT_SLACK = 2.0;
    private static final double LEASH_SLACK = 2.0;
    private static final double COMPANION_INTERVAL_SCALE = 2.0;
    private static final int COMPANION_START_COOLDOWN = 8;
    /**
     * Ticks a companion stays out after its last claim.
     */
    private static final int ORPHAN_TICKS = 5;
    private static final int SEARCH_INTERVAL = 5;
    private static final double PARK_DISTANCE = 1.25; //builds hysteresis so the follower doesn't hover in place
    private static final double PARKED_DISTANCE = 0.25;

    private static final EntityDataAccessor<ItemStack> ITEM =
            SynchedEntityData.defineId(AnimatedWeaponEntity.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Byte> MODE =
            SynchedEntityData.defineId(AnimatedWeaponEntity.class, EntityDataSerializers.BYTE);
    //home entity id (the stand for guarding, the player for deployed/thrown)
    private static final EntityDataAccessor<Integer> HOME_ID =
            SynchedEntityData.defineId(AnimatedWeaponEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SLOT =
            SynchedEntityData.defineId(AnimatedWeaponEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RETURNING =
            SynchedEntityData.defineId(AnimatedWeaponEntity.class, EntityDataSerializers.BOOLEAN);

    @Nullable
    private ArmorStand stand;
    @Nullable
    private Player owner;
    private ItemStack stack = ItemStack.EMPTY;
    private Vec3 anchor = Vec3.ZERO; //hover point (deployed and thrown), server-side
    private int deployTicksLeft;
    @Nullable
    private WeaponProfile profile;

    @Nullable
    private UUID ownerId;          // server-side; lets a thrown weapon find its owner again
    private boolean toOffhand;     // server-side: hand the weapon back to the offhand if it is free
    private boolean creativeCopy;  // server-side: a conjured weapon must never reach an inventory
    private int lastClaimTick;     // companion: tick of the owner's last claim
    private boolean catchingUp = true; // companion follow state, hysteresis between PARK_DISTANCE and PARKED_DISTANCE

    public float tilt; // client-side: the companion's lean in degrees while the owner moves
    public float tiltO;
    public float tuck; // client-side: 0..1, how far the companion is tucked in while the owner sprints
    public float tuckO;

    public AnimatedWeaponEntity(EntityType<? extends AnimatedWeaponEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ITEM, ItemStack.EMPTY);
        builder.define(MODE, GUARDING);
        // -1 means no home entity.
        builder.define(HOME_ID, -1);
        builder.define(SLOT, 0);
        builder.define(RETURNING, false);
    }

    /* -- lifecycle -- */

    /** Leaves the stand's hand to attack {@code target}. */
    void guard(ArmorStand stand, InteractionHand hand, LivingEntity target) {
        this.stand = stand;
        this.stack = stand.getItemInHand(hand);
        this.entityData.set(MODE, GUARDING);
        this.entityData.set(HOME_ID, stand.getId());
        this.entityData.set(SLOT, hand.ordinal());
        this.entityData.set(ITEM, displayCopy(this.stack));
        Vec3 grip = Animated.handPosition(stand, hand, 1.0F);
        this.moveTo(grip.x, grip.y, grip.z, stand.yBodyRot, 0.0F);
        this.setTarget(target);
        this.playSound(SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.4F, 1.6F);
    }

    /** Flies out from the owner to fight around {@code at}, while the weapon stays in inventory slot {@code slot}. */
    void deploy(Player owner, int slot, Vec3 at) {
        this.owner = owner;
        this.stack = owner.getInventory().getItem(slot);
        this.anchor = at;
        this.deployTicksLeft = SpectralConfig.ANIMATED.deployTicks();
        this.entityData.set(MODE, DEPLOYED);
        this.entityData.set(HOME_ID, owner.getId());
        this.entityData.set(SLOT, slot);
        this.entityData.set(ITEM, displayCopy(this.stack));

        // Launched half a block ahead of the eyes and 0.3 below them.
        Vec3 from = owner.getEyePosition().add(owner.getLookAngle().scale(0.5)).subtract(0, 0.3, 0);
        this.moveTo(from.x, from.y, from.z, owner.getYRot(), 0.0F);
        this.playSound(SoundEvents.TRIDENT_THROW.value(), 0.6F, 1.3F);
    }

    /** Appears at the owner's resting spot and follows the owner from there. */
    void companion(Player owner, Animated.Selection selection) {
        this.owner = owner;
        this.entityData.set(MODE, COMPANION);
        this.entityData.set(HOME_ID, owner.getId());
        // Delays the companion's first attack by COMPANION_START_COOLDOWN ticks.
        this.cooldown = COMPANION_START_COOLDOWN;
        rebind(selection);

        Vec3 rest = Animated.restAnchor(owner, 1.0F, 0.0F);
        this.moveTo(rest.x, rest.y, rest.z, owner.yBodyRot, 0.0F);
        // Claimed at once so the companion is not recalled as orphaned before its owner's first
        // claim.
        claim();
        this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 0.6F, 1.3F);
    }

    /** Switches to the owner's selected weapon; the profile is rebuilt when the shown item changes. */
    void rebind(Animated.Selection selection) {
        this.stack = selection.stack();
        this.entityData.set(SLOT, selection.slot());
        ItemStack display = displayCopy(this.stack);
        // Comparing display copies ignores damage and the cooldown component. Wear therefore
        // doesn't rebuild the profile; only a different item or other components do.
        if (!ItemStack.isSameItemSameComponents(display, this.entityData.get(ITEM))) {
            this.entityData.set(ITEM, display);
            this.profile = null;
        }
        // Cancelling the return also enforces at least COMPANION_START_COOLDOWN ticks before the
        // next attack.
        if (isReturning()) { //a new selection cancels the return
            this.entityData.set(RETURNING, false);
            this.cooldown = Math.max(this.cooldown, COMPANION_START_COOLDOWN);
        }
    }

    /** Keeps the companion out for another {@link #ORPHAN_TICKS} ticks. */
    void claim() {
        this.lastClaimTick = this.tickCount;
    }

    /** Targets {@code entity} if the companion is idle and the entity is within range of the owner. */
    boolean lockOn(LivingEntity entity) {
        // A companion already fighting a live target ignores new lock-on requests.
        boolean locked = this.target != null && this.target.isAlive() && !this.target.isRemoved();
        if (isCompanion() && this.owner != null && !locked && !isReturning()
                && entity.level() == this.level()
                && Animated.canLockOn(this.owner, entity)
                && Animated.inRange(this.owner.position(), entity, Animated.companionRange(), LEASH_SLACK)) {
            setTarget(entity);
            return true;
        }
        return false;
    }

    boolean showsSameItem(Animated.Selection selection) {
        // Compares only the slot and the item type, not components or count.
        return selection.slot() == getSlot() && selection.stack().getItem() == this.entityData.get(ITEM).getItem();
    }

    /** Carries {@code stack} from {@code from} to fight around {@code at}. */
    void sentry(Player owner, ItemStack stack, Vec3 from, Vec3 at, boolean toOffhand, boolean creativeCopy) {
        this.owner = owner;
        this.ownerId = owner.getUUID();
        this.stack = stack;
        this.anchor = at;
        this.toOffhand = toOffhand;
        this.creativeCopy = creativeCopy;
        this.deployTicksLeft = SpectralConfig.ANIMATED.deployTicks();
        this.entityData.set(MODE, THROWN);
        this.entityData.set(HOME_ID, owner.getId());
        this.entityData.set(ITEM, displayCopy(stack));

        this.moveTo(from.x, from.y, from.z, owner.getYRot(), 0.0F);
        this.playSound(SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.5F, 1.4F);
    }

    /** Stops fighting and flies home; a deployed weapon's stack also goes on cooldown. */
    public void recall() {
        // Recall takes effect once; repeated calls while returning do nothing.
        if (!isReturning()) {
            this.entityData.set(RETURNING, true);
            setTarget(null);
            // Cancels any hit still pending.
            this.impactTick = -1;
            if (isCompanion()) {
                this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 0.35F, 1.6F);
            } else {
                this.playSound(SoundEvents.TRIDENT_RETURN, 0.6F, 1.2F);
            }
            int cooldown = SpectralConfig.ANIMATED.recallCooldownTicks();
            // Only a deployed weapon starts a stack cooldown, since its item never leaves the
            // inventory.
            if (isDeployed() && this.owner != null && cooldown > 0 && !this.stack.isEmpty()) {
                StackCooldowns.start(this.stack, this.level(), cooldown);
            }
        }
    }

    public boolean isAnimating(ItemStack candidate) {
        // Identity check: only the exact stack instance being animated matches. An empty candidate
        // never matches.
        return !candidate.isEmpty() && candidate == this.stack;
    }

    public ItemStack getItem() {
        return this.entityData.get(ITEM);
    }

    public boolean isDeployed() {
        return this.entityData.get(MODE) == DEPLOYED;
    }

    public boolean isThrown() {
        return this.entityData.get(MODE) == THROWN;
    }

    public boolean isCompanion() {
        return this.entityData.get(MODE) == COMPANION;
    }

    public boolean isReturning() {
        return this.entityData.get(RETURNING);
    }

    public int getSlot() {
        return this.entityData.get(SLOT);
    }

    public InteractionHand getHand() {
        // SLOT holds the hand ordinal (0 main, 1 off) only in guarding mode. In other modes it is
        // an inventory index and this mapping does not apply.
        return this.entityData.get(SLOT) == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    @Nullable
    public Player getOwner() {
        // A guarding weapon has no owner, even though its home is a stand.
        return isGuarding() ? null : getHome() instanceof Player player ? player : null;
    }

    private boolean isGuarding() {
        return this.entityData.get(MODE) == GUARDING;
    }

    /** @return the stand or the owner, looked up through the synced id where it isn't known locally */
    @Nullable
    public Entity getHome() {
        Entity home = this.stand != null ? this.stand : this.owner;
        // Clients have neither field set and resolve the home from HOME_ID. This is null until the
        // entity is known locally.
        return home != null ? home : this.level().getEntity(this.entityData.get(HOME_ID));
    }

    public ItemStack getWeaponItem() {
        // Only the server holds the real stack. Clients see the display copy without damage or
        // cooldown.
        return this.level().isClientSide ? this.getItem() : this.stack;
    }

    @Override
    public Component getName() {
        ItemStack item = this.getItem();
        return item.isEmpty() ? super.getName() : item.getHoverName();
    }

    /* -- behavior -- */

    @Override
    public void tick() {
        if (this.level().isClientSide) {
            clientTick();
            return;
        }
        if (isDeployed()) {
            deployedTick();
        } else if (isThrown()) {
            thrownTick();
        } else if (isCompanion()) {
            companionTick();
        } else {
            guardingTick();
        }
    }

    private void guardingTick() {
        ArmorStand stand = this.stand;
        if (stand == null || stand.isRemoved() || stand.level() != this.level()) {
            discard();
            return;
        }
        InteractionHand hand = getHand();
        // The stand must still hold this very stack instance. Swapping or changing the item ends
        // guarding at once, without a return flight.
        if (stand.getItemInHand(hand) != this.stack || !Animated.has(this.level(), this.stack)) {
            discard();
            return;
        }

        Vec3 center = Animated.standCenter(stand);
        double radius = SpectralConfig.ANIMATED.standRadius();

        if (isReturning()) {
            // keep watching for trouble from the way home
            if (this.tickCount % SEARCH_INTERVAL == 0) {
                LivingEntity found = Animated.findTarget(this.level(), center, radius, stand);
                if (found != null) {
                    this.entityData.set(RETURNING, false);
                    setTarget(found);
                }
            }
            // Checked again because the search above may have cleared RETURNING.
            if (isReturning()) {
                flyHome(Animated.handPosition(stand, hand, 1.0F), stand.yBodyRot);
                return;
            }
        }

        fight(center, radius, stand, Idle.RETURN);
    }

    private void deployedTick() {
        Player owner = this.owner;
        if (owner == null || owner.isRemoved() || !owner.isAlive() || owner.level() != this.level()) {
            // No hand-back is needed, because the deployed stack stays in the owner's inventory
            // the whole time.
            discard(); // the weapon never left the inventory
            return;
        }
        // follow the weapon if the player slot-swapped it
        int slot = findSlot();
        if (slot >= 0 && Animated.has(this.level(), this.stack)) {
            this.entityData.set(SLOT, slot);
        } else {
            // Recalling still lets the weapon fly home this tick; it is discarded only on arrival.
            recall(); // the weapon moved away or can no longer animate
        }

        // The timer is decremented inside the condition, so it only counts down while the weapon
        // is out and not returning. Moving the decrement elsewhere would change when deployments
        // expire.
        if (!isReturning() && (--this.deployTicksLeft <= 0
                || owner.position().distanceTo(this.anchor) > Animated.recallDistance(this.stack, false))) {
            recall();
        }
        if (isReturning()) {
            flyHome(owner.getEyePosition().subtract(0, 0.4, 0), owner.getYRot());
            return;
        }
        fight(this.anchor, SpectralConfig.ANIMATED.deployRadius(), null, Idle.HOVER);
    }

    private void companionTick() {
        Player owner = this.owner;
        if (owner == null || owner.isRemoved() || owner.level() != this.level()) {
            discard();
            return;
        }
        // The owner must call claim() at least every ORPHAN_TICKS ticks. For example, a last claim
        // at tick 100 keeps the companion out through tick 105, and it is recalled at tick 106.
        if (!isReturning() && this.tickCount - this.lastClaimTick > ORPHAN_TICKS) {
            recall(); // no longer claimed by the owner
        }
        if (isReturning()) {
            flyHome(owner.getEyePosition().subtract(0, 0.4, 0), owner.getYRot());
            return;
        }
        fight(owner.position(), Animated.companionRange(), null, Idle.FOLLOW);
    }

    private void thrownTick() {
        // A thrown weapon with no owner UUID can never return, so its item goes to the world.
        if (this.stack.isEmpty() || this.ownerId == null) {
            // nothing to carry or nobody to return to: drop what is carried
            dropItem();
            return;
        }
        // The owner reference is lost after a reload, and entity ids change then. The player is
        // found again by UUID, and HOME_ID is refreshed so clients resolve the new id.
        if (this.owner == null || this.owner.isRemoved()) { // find the owner again, e.g. after a reload or reconnect
            this.owner = this.level().getPlayerByUUID(this.ownerId);
            if (this.owner != null) {
                this.entityData.set(HOME_ID, this.owner.getId());
            }
        }
        Player owner = this.owner;
        // A dead owner, or one in another level, cancels any return. The weapon hovers at the
        // anchor holding the real item until the owner is back.
        if (owner == null || !owner.isAlive() || owner.level() != this.level()) {
            waitForOwner();
            return;
        }

        if (!isReturning() && (--this.deployTicksLeft <= 0 || !Animated.has(this.level(), this.stack)
                || owner.position().distanceTo(this.anchor) > Animated.recallDistance(this.stack, true))) {
            recall();
        }
        if (isReturning()) {
            flyHome(owner.getEyePosition().subtract(0, 0.4, 0), owner.getYRot());
            return;
        }
        fight(this.anchor, SpectralConfig.ANIMATED.deployRadius(), null, Idle.HOVER);
    }

    /** The weapon's flight is over: back to the player's hand, or into the world if no hand is free. */
    private void handBack() {
        if (this.creativeCopy || this.stack.isEmpty() || this.owner == null) {
            return;
        }
        if (this.toOffhand && this.owner.getOffhandItem().isEmpty()) {
            this.owner.setItemInHand(InteractionHand.OFF_HAND, this.stack);
        } else if (!this.owner.getInventory().add(this.stack)) {
            this.owner.drop(this.stack, false);
        }
        // Clearing the stack prevents the handed-back item from also being dropped or saved.
        this.stack = ItemStack.EMPTY;
    }

    /** Owner elsewhere or offline: drop the target and hover at the anchor. */
    private void waitForOwner() {
        if (this.target != null) {
            setTarget(null);
        }
        this.impactTick = -1;
        if (isReturning()) {
            this.entityData.set(RETURNING, false);
        }
        // Speed has a floor of 0.15 and grows by 0.3 per block from the anchor; for example, 10
        // blocks gives 3.0.
        moveToward(this.anchor, getYRot(), Math.max(0.15, position().distanceTo(this.anchor) * 0.3));
    }

    /** Drops a real weapon into the world; a creative copy just disappears. */
    private void dropItem() {
        if (!this.creativeCopy && !this.stack.isEmpty()) {
            spawnAtLocation(this.stack, 0.0F);
        }
        this.stack = ItemStack.EMPTY;
        discard();
    }

    /** Where the item sits in the player's hotbar or offhand now, preferring the previous slot. -1 if it's gone. */
    private int findSlot() {
        Inventory inventory = this.owner.getInventory();
        int last = getSlot();
        // Stacks are matched by identity, not equality. Only the hotbar and offhand are searched,
        // so moving the weapon into the main inventory counts as gone.
        if ((last == Inventory.SLOT_OFFHAND || Inventory.isHotbarSlot(last)) && inventory.getItem(last) == this.stack) {
            return last;
        }
        for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
            if (inventory.getItem(slot) == this.stack) {
                return slot;
            }
        }
        return inventory.getItem(Inventory.SLOT_OFFHAND) == this.stack ? Inventory.SLOT_OFFHAND : -1;
    }

    /**
     * RETURN recalls when idle, HOVER circles the anchor, and FOLLOW trails the owner and never
     * searches.
     */
    private enum Idle {RETURN, HOVER, FOLLOW}

    /**
     * The shared fight loop of every mode: keep or find a target, fly to it,
     * start an attack when close and resolve the hit when the attack lands.
     * Without a target the weapon idles as {@code idle} says.
     */
    private void fight(Vec3 center, double radius, @Nullable Entity viewer, Idle idle) {
        boolean lost = false;
        // A target that was just lost forces an immediate search, instead of waiting for the next
        // SEARCH_INTERVAL tick.
        if (this.target != null && !stillFightable(this.target, center, radius)) {
            setTarget(null);
            lost = true;
        }
        // No search while a hit is pending. Guarding searches every tick, hovering weapons every
        // SEARCH_INTERVAL ticks, and the companion never searches.
        if (this.target == null && this.impactTick < 0
                && (idle != Idle.FOLLOW) // the companion only fights what lockOn gives it
                && (idle == Idle.RETURN || lost || this.tickCount % SEARCH_INTERVAL == 0)) {
            setTarget(Animated.findTarget(this.level(), center, radius, viewer));
        }

        // The cooldown only runs down while fighting or idling, never during the flight home.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        // Built lazily and dropped by rebind when the item changes. A companion's attack interval
        // is scaled by COMPANION_INTERVAL_SCALE.
        if (this.profile == null) {
            this.profile = WeaponProfile.of(this.stack, isCompanion() ? COMPANION_INTERVAL_SCALE : 1.0);
        }

        if (this.target != null) {
            Vec3 strike = strikePoint(this.target, center);
            moveToward(strike, yawTo(this.target), SEEK_SPEED);
            // An attack starts only within 1 block of the strike point, with the cooldown spent
            // and no hit already pending.
            if (this.cooldown <= 0 && this.impactTick < 0 && position().distanceTo(strike) < 1.0) {
                beginAttack(this.profile);
            }
        } else if (idle == Idle.FOLLOW) {
            // follow the owner's resting spot
            Vec3 rest = Animated.restAnchor(this.owner, 1.0F, 0.0F);
            double distance = position().distanceTo(rest);
            // Hysteresis: the follower starts moving beyond 1.25 blocks and stops once within
            // 0.25. Speed scales with distance; for example, 5 blocks gives max(0.6, 2.0) = 2.0.
            if (distance > PARK_DISTANCE) { // start catching up only once clearly behind
                this.catchingUp = true;
            }
            if (this.catchingUp) {
                moveToward(rest, this.owner.yBodyRot, Math.max(SEEK_SPEED, distance * 0.4));
                this.catchingUp = position().distanceTo(rest) > PARKED_DISTANCE;
            }
        } else if (this.impactTick < 0) {
            // Guarding ends once nothing is left to fight. Hovering modes stay out until their
            // timer or leash recalls them.
            if (idle == Idle.RETURN) {
                recall(); // nothing left to guard: fly home and deactivate
            } else {
                // Adding 4 degrees of yaw per tick makes a hovering weapon turn once every 90
                // ticks. The speed has a floor of 0.15 and grows by 0.3 per block of distance.
                moveToward(this.anchor, getYRot() + 4.0F, Math.max(0.15, position().distanceTo(this.anchor) * 0.3));
            }
        }

        // The pending hit is cleared whether or not it lands. It lands within half the target's
        // width plus 1 plus HIT_SLACK of the box center; for example, width 0.6 gives 3.3 blocks.
        if (this.impactTick >= 0 && this.tickCount >= this.impactTick) {
            this.impactTick = -1;
            if (this.target != null && position().distanceTo(this.target.getBoundingBox().getCenter())
                    < this.target.getBbWidth() / 2 + 1.0 + HIT_SLACK) {
                strike(this.target);
            }
        }
    }

    /** Alive, in this level, a valid target and still within range of {@code center}. */
    private boolean stillFightable(LivingEntity target, Vec3 center, double radius) {
        return target.isAlive() && !target.isRemoved() && target.level() == this.level()
                && (isCompanion() || Animated.isValidTarget(target)) // the companion's targets were checked by lockOn
                && Animated.inRange(center, target, radius, LEASH_SLACK);
    }

    private void strike(LivingEntity target) {
        WeaponProfile.AttackStep step = this.profile.step(this.combo - 1);
        if (!isGuarding()) {
            // Owned weapons credit the owner as attacker. A guarding weapon credits no one and
            // uses a no-aggro damage type, so mobs don't turn on the stand.
            WeaponStrike.hit(this, damageSource(DamageTypes.PLAYER_ATTACK, this.owner), this.stack,
                    this.profile, step, target, this.owner, this.owner);
        } else {
            // guarding: strikes for the stand without drawing aggro
            WeaponStrike.hit(this, damageSource(DamageTypes.MOB_ATTACK_NO_AGGRO, null), this.stack,
                    this.profile, step, target, this.stand, null);
        }
    }

    /** Damage of {@code type} caused by this entity and credited to {@code credited}. */
    private DamageSource damageSource(ResourceKey<DamageType> type, @Nullable Entity credited) {
        return new DamageSource(this.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(type), this, credited);
    }

    private void flyHome(Vec3 home, float yaw) {
        double distance = position().distanceTo(home);
        // Arrival within 0.35 blocks ends the flight. Only a thrown weapon carries its item and
        // hands it back before removal.
        if (distance < 0.35) {
            if (!isGuarding()) { // no pickup sound when returning to a stand
                this.playSound(SoundEvents.ITEM_PICKUP, 0.3F, 1.4F);
            }
            if (isThrown()) {
                handBack();
            }
            discard();
            return;
        }
        // Within 2 blocks the weapon turns to the home's yaw to settle. Farther out it faces its
        // path, at a speed of at least RETURN_SPEED.
        moveToward(home, distance < 2.0 ? yaw : yawTo(home), Math.max(RETURN_SPEED, distance * 0.3));
    }

    @Override
    protected void clientTick() {
        super.clientTick();
        this.tiltO = this.tilt;
        this.tuckO = this.tuck;
        // the companion leans forward as the owner moves and tucks in while the owner sprints
        Player owner = isCompanion() ? getOwner() : null;
        if (owner != null) {
            // Horizontal distance the owner moved since last tick, used as speed.
            double speed = Math.sqrt(Mth.square(owner.getX() - owner.xo) + Mth.square(owner.getZ() - owner.zo));
            boolean sprinting = owner.isSprinting() && speed > 0.05;
            // Lean of 55 degrees while sprinting above 0.05 blocks per tick, 20 degrees above
            // 0.03, and none otherwise.
            float targetTilt = sprinting ? 55.0F : speed > 0.03 ? 20.0F : 0.0F;
            // Each tick closes 15% of the gap, so the lean and tuck ease toward their targets
            // instead of snapping.
            this.tilt += (targetTilt - this.tilt) * 0.15F;
            this.tuck += ((sprinting ? 1.0F : 0.0F) - this.tuck) * 0.15F;
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // the companion is drawn away from its box; widen the cull region so it doesn't wink out early
        return isCompanion() ? getBoundingBox().inflate(3.25) : super.getBoundingBoxForCulling();
    }

    /* -- persistence -- */

    @Override
    public boolean shouldBeSaved() {
        // only thrown weapons carry a real item that must survive a reload
        return isThrown() && !this.stack.isEmpty() && (getRemovalReason() == null || getRemovalReason().shouldSave())
                && !isPassenger(); // a passenger is saved with its vehicle
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only a thrown weapon that still carries an item writes anything. This matches
        // shouldBeSaved.
        if (isThrown() && !this.stack.isEmpty()) {
            tag.put("Weapon", this.stack.save(this.registryAccess()));
            if (this.ownerId != null) {
                tag.putUUID("Owner", this.ownerId);
            }
            tag.putDouble("AnchorX", this.anchor.x);
            tag.putDouble("AnchorY", this.anchor.y);
            tag.putDouble("AnchorZ", this.anchor.z);
            tag.putInt("TicksLeft", this.deployTicksLeft);
            tag.putBoolean("ToOffhand", this.toOffhand);
            tag.putBoolean("Returning", isReturning());
            tag.putBoolean("CreativeCopy", this.creativeCopy);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The owner reference itself is not restored; thrownTick relinks it from the saved UUID.
        if (tag.contains("Weapon")) {
            this.stack = ItemStack.parseOptional(this.registryAccess(), tag.getCompound("Weapon"));
            this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
            this.anchor = new Vec3(tag.getDouble("AnchorX"), tag.getDouble("AnchorY"), tag.getDouble("AnchorZ"));
            this.deployTicksLeft = tag.getInt("TicksLeft");
            this.toOffhand = tag.getBoolean("ToOffhand");
            this.creativeCopy = tag.getBoolean("CreativeCopy");
            this.entityData.set(MODE, THROWN);
            this.entityData.set(ITEM, displayCopy(this.stack));
            this.entityData.set(RETURNING, tag.getBoolean("Returning"));
        }
    }

    /** A single-count copy for display, without damage or the cooldown component. */
    private static ItemStack displayCopy(ItemStack stack) {
        // Single count, without damage or cooldown, so the synced display stays stable while the
        // real stack wears.
        ItemStack copy = stack.copyWithCount(1);
        copy.remove(DataComponents.DAMAGE);
        copy.remove(ModComponents.COOLDOWN.get());
        return copy;
    }
}
