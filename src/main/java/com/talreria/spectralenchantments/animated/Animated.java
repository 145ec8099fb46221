package com.talreria.spectralenchantments.animated;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.compat.BetterCombatCompat;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.Rotations;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared helpers for the Animated curse: item selection, targeting and visibility,
 * hover-anchor geometry, and armor stand hand positions.
 */
public final class Animated {

    /** Weapons that use the thrown recall distance. */
    public static final TagKey<Item> THROWN_WEAPONS = TagKey.create(Registries.ITEM,
            SpectralEnchantments.id("animated/thrown_weapons"));

    /** Melee weapons; one held in the main hand rules out the offhand during selection. */
    public static final TagKey<Item> MELEE_WEAPONS = TagKey.create(Registries.ITEM,
            SpectralEnchantments.id("melee_weapons"));

    /** Items the curse can never attach to. */
    public static final TagKey<Item> EXCLUDED_ITEMS = TagKey.create(Registries.ITEM,
            SpectralEnchantments.id("enchantable/animated_excluded"));

    public static final double LEASH_SLACK = 2.0;

    /** Number of hotbar slots. */
    private static final int HOTBAR_SLOTS = Inventory.getSelectionSize();

    /** Hover-anchor geometry for a 1.8-block-tall owner. */
    private static final double REST_SIDE = 0.85;   // sideways offset from the owner, in blocks
    private static final double REST_HEIGHT = 1.25; // height above the feet, scaled by owner height
    private static final double REST_BACK = 0.15;   // offset behind the owner (tucking adds more)

    private Animated() {
    }

    /** A weapon chosen for a curse entity, tagged with the slot it was pulled from. */
    public record Selection(int slot, ItemStack stack) {
    }

    /**
     * Distance at which a companion is recalled, in blocks. Thrown weapons, and anything the
     * thrown-weapons tag lists, use the separately configured thrown recall distance;
     * everything else uses the normal one.
     */
    public static int recallDistance(ItemStack stack, boolean thrownWeapon) {
        // Either the caller's flag or the tag is enough to select the thrown distance.
        boolean thrown = thrownWeapon || stack.is(Animated.THROWN_WEAPONS);
        return thrown ? SpectralConfig.ANIMATED.thrownRecallDistance() : SpectralConfig.ANIMATED.recallDistance();
    }

    public static boolean has(Level level, ItemStack stack) {
        // The null and empty checks must come before the tag and enchantment lookups.
        return stack != null && !stack.isEmpty()
                && !isExcluded(stack)
                && ModEnchantments.has(level, ModEnchantments.ANIMATED, stack);
    }

    /** Items the curse can never attach to — see {@link #EXCLUDED_ITEMS}. */
    public static boolean isExcluded(ItemStack stack) {
        return stack.is(EXCLUDED_ITEMS);
    }

    /** Whether {@code stack} is in the melee weapons tag. */
    public static boolean isMeleeWeapon(ItemStack stack) {
        return stack.is(Animated.MELEE_WEAPONS);
    }

    /** Whether {@code stack} is a weapon, either by the melee tag or by the Better Combat check. */
    public static boolean isWieldedWeapon(ItemStack stack) {
        return !stack.isEmpty()
                && (isMeleeWeapon(stack) || BetterCombatCompat.isWeapon(stack));
    }

    /** Companion range in blocks, read live from config. */
    public static double companionRange() {
        return SpectralConfig.ANIMATED.companionRange();
    }

    /**
     * Picks the curse-carrying item a new curse entity will take from the player's inventory.
     * The off-hand is tried first for a right-handed player and last for a left-handed one, and
     * is skipped entirely while the main hand holds a weapon. Hotbar slots are scanned from left
     * to right, skipping the selected slot. Items matched by {@code busy} are passed over.
     * Returns null if no slot qualifies.
     */
    @Nullable
    public static Selection select(Player player, Predicate<ItemStack> busy) {
        Inventory inventory = player.getInventory();
        boolean mainArmLeft = player.getMainArm() == HumanoidArm.LEFT;
        // a weapon in the main hand rules the off-hand out
        boolean offhandFree = !isWieldedWeapon(player.getMainHandItem());
        if (!mainArmLeft && offhandFree) {
            Selection offhand = candidate(player, Inventory.SLOT_OFFHAND, busy);
            if (offhand != null) {
                return offhand;
            }
        }
        for (int i = 0; i < HOTBAR_SLOTS; i++) {
            // The selected slot is the main-hand item, so it is never pulled.
            if (i == inventory.selected) {
                continue;
            }
            Selection hotbar = candidate(player, i, busy);
            if (hotbar != null) {
                return hotbar;
            }
        }
        // For a left-handed player the off-hand is the last resort, tried only after every hotbar
        // slot fails.
        return (mainArmLeft && offhandFree) ? candidate(player, Inventory.SLOT_OFFHAND, busy) : null;
    }

    /** {@link #select(Player, Predicate)} with nothing marked busy. */
    @Nullable
    public static Selection select(Player player) {
        return select(player, stack -> false);
    }

    /** One slot's curse-carrying, non-busy item, as a {@link Selection} — or null. */
    @Nullable
    private static Selection candidate(Player player, int slot, Predicate<ItemStack> busy) {
        ItemStack stack = player.getInventory().getItem(slot);
        // has rejects null and empty stacks first, so busy is only ever tested on non-empty
        // curse-carrying stacks.
        if (!has(player.level(), stack) || busy.test(stack)) {
            return null;
        }
        return new Selection(slot, stack);
    }

    /**
     * Whether a curse entity belonging to {@code owner} may lock onto {@code entity}. The owner,
     * players, armor stands, the owner's own pets, and dead, invulnerable or unattackable
     * entities are never valid; neutral mobs are.
     */
    public static boolean canLockOn(Player owner, LivingEntity entity) {
        if (entity == owner || entity instanceof Player || entity instanceof ArmorStand) {
            return false;
        }
        if (!entity.isAlive() || entity.isInvulnerable() || !entity.isAttackable()) {
            return false;
        }
        // Only pets whose owner UUID matches this owner are refused. Other players' pets stay
        // lockable, unlike in isValidTarget. Mobs without an Enemy marker, and neutral mobs that
        // are not angry, are also accepted here.
        return !(entity instanceof OwnableEntity ownable && owner.getUUID().equals(ownable.getOwnerUUID()));
    }

    /**
     * The point a curse entity hovers at beside the owner, using the owner's interpolated
     * position and body yaw. {@code tuck} in [0,1] pulls it in toward the body and back.
     */
    public static Vec3 restAnchor(Player owner, float partialTick, float tuck) {
        // Uses the interpolated position and body yaw with no forward shift, so the anchor moves
        // smoothly between ticks.
        return restAnchor(owner, owner.getPosition(partialTick),
                Mth.rotLerp(partialTick, owner.yBodyRotO, owner.yBodyRot), 0.0, tuck);
    }

    /**
     * The hover-anchor geometry behind {@link #restAnchor(Player, float, float)}, computed from
     * the owner's feet position and body yaw (degrees). {@code forward} moves the anchor along
     * the owner's facing direction; {@code tuck} pulls it in toward the body and back.
     */
    public static Vec3 restAnchor(Player owner, Vec3 feet, float bodyYawDegrees, double forward, float tuck) {
        float yaw = bodyYawDegrees * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(yaw);  // facing direction, horizontal
        double fz = Mth.cos(yaw);
        double sx = -fz;        // owner's right
        double sz = fx;
        // The side vector is the owner's right, so this negative offset puts the anchor on the
        // owner's left. At yaw 0 (facing +Z) with tuck 0 the anchor sits at x +0.85, z -0.15. Full
        // tuck narrows the side offset to 0.70 and raises back to 0.40.
        double side = -(REST_SIDE - 0.15 * tuck);
        double back = REST_BACK + 0.25 * tuck - forward;
        // scales with the owner's height
        double height = owner.getBbHeight() / 1.8 * REST_HEIGHT;
        return feet.add(sx * side - fx * back, height, sz * side - fz * back);
    }

    /**
     * Whether a curse entity should move against {@code target}: only hostile mobs count, a
     * neutral mob only while it is angry, and never players, armor stands or owned pets.
     */
    public static boolean isValidTarget(LivingEntity target) {
        if (!(target instanceof Enemy) || target instanceof Player || target instanceof ArmorStand) {
            return false;
        }
        if (!target.isAlive() || target.isInvulnerable() || !target.isAttackable()) {
            return false;
        }
        // Neutral hostile mobs only qualify while angry.
        if (target instanceof NeutralMob neutral && !neutral.isAngry()) {
            return false;
        }
        // Any owned entity with a recorded owner is refused, whoever that owner is.
        return !(target instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null);
    }

    /**
     * Whether {@code target} is within {@code reach} plus {@code slack} of {@code from}, measured
     * from its bounding box center minus half its width.
     */
    public static boolean inRange(Vec3 from, LivingEntity target, double reach, double slack) {
        Vec3 center = target.getBoundingBox().getCenter();
        // Subtracting half the width approximates distance to the box's side. For example, a
        // 0.6-wide mob whose center is 3.3 away counts as 3.0.
        return center.distanceTo(from) - target.getBbWidth() / 2.0F <= reach + slack;
    }

    /**
     * Whether {@code target} can be seen from {@code from}. A clear line to either the eye or
     * the body center counts. With a null {@code clipper} the block clip uses an empty
     * collision context.
     */
    public static boolean canSee(Level level, Vec3 from, Entity target, @Nullable Entity clipper) {
        // The eye is tried before the body center. A clear line to either one is enough.
        Vec3[] to = { target.getEyePosition(), target.getBoundingBox().getCenter() };
        for (Vec3 point : to) {
            // Fluids never block the ray; only block collision shapes do.
            ClipContext ctx = clipper != null
                    ? new ClipContext(from, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, clipper)
                    : new ClipContext(from, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                            CollisionContext.empty());
            // MISS means no block lay between the two points.
            if (level.clip(ctx).getType() == HitResult.Type.MISS) {
                return true;
            }
        }
        return false;
    }

    /**
     * The nearest valid foe within {@code radius} of {@code from} that can be seen from there
     * (see {@link #canSee}), or null if none.
     */
    @Nullable
    public static LivingEntity findTarget(Level level, Vec3 from, double radius, @Nullable Entity clipper) {
        // The box is a cube of half-size radius. The inRange filter trims it to a sphere, which
        // still lets wide mobs whose centers lie past radius through.
        AABB box = new AABB(from, from).inflate(radius);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, box,
                t -> isValidTarget(t) && inRange(from, t, radius, 0.0));
        // Sorting uses squared distance to the entity's position (its feet), not its box center.
        // Line-of-sight rays are only cast in this order, so the first visible candidate is
        // returned and the farther ones are never clipped.
        candidates.sort(Comparator.comparingDouble(t -> t.distanceToSqr(from)));
        for (LivingEntity target : candidates) {
            if (canSee(level, from, target, clipper)) {
                return target;
            }
        }
        return null;
    }

    /**
     * The hand holding a curse-enchanted item on an armor stand, or null. The main hand is
     * checked first.
     */
    @Nullable
    public static InteractionHand animatedHand(ArmorStand stand) {
        // values() yields MAIN_HAND before OFF_HAND, which gives the main hand priority.
        for (InteractionHand hand : InteractionHand.values()) {
            if (has(stand.level(), stand.getItemInHand(hand))) {
                return hand;
            }
        }
        return null;
    }

    /** The armor stand's lifted body center. */
    public static Vec3 standCenter(ArmorStand stand) {
        // For a stand 2.0 blocks tall this point is 1.2 above its feet.
        return stand.position().add(0.0, stand.getBbHeight() * 0.6, 0.0);
    }

    /**
     * The armor stand's transform chain for one hand, as a matrix in the stand's local space:
     * scale, body yaw, hit wobble, the arm's pivot and pose, and the held item's grip offset.
     */
    public static Matrix4f handTransform(ArmorStand stand, InteractionHand hand, float partialTick) {
        boolean left = isLeftArm(stand, hand);
        float bodyYaw = Mth.rotLerp(partialTick, stand.yBodyRotO, stand.yBodyRot);
        float scale = stand.getScale();
        Rotations pose = left ? stand.getLeftArmPose() : stand.getRightArmPose();
        // Each step applies in the frame left by the previous one, so reordering any step moves
        // the computed grip point.
        return new Matrix4f()
                .scale(scale)
                .rotateY((180.0F - bodyYaw) * Mth.DEG_TO_RAD)
                // short wobble after the stand was hit
                .rotateY(stand.level().getGameTime() - stand.lastHit + partialTick < 5.0F
                        ? Mth.sin((stand.level().getGameTime() - stand.lastHit + partialTick) / 1.5F * Mth.PI) * 3.0F * Mth.DEG_TO_RAD
                        : 0.0F)
                .scale(-1.0F, -1.0F, 1.0F)
                .translate(0.0F, -1.501F, 0.0F)
                .translate((left ? 5.0F : -5.0F) / 16.0F, 0.125F, 0.0F)
                .rotate(new Quaternionf().rotationZYX(pose.getZ() * Mth.DEG_TO_RAD,
                        pose.getY() * Mth.DEG_TO_RAD, pose.getX() * Mth.DEG_TO_RAD))
                .rotateX(-Mth.HALF_PI)
                .rotateY(Mth.PI)
                .translate((left ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
    }

    /** Whether {@code hand} is the stand's left arm, given its main arm. */
    public static boolean isLeftArm(ArmorStand stand, InteractionHand hand) {
        boolean rightHanded = stand.getMainArm() == HumanoidArm.RIGHT;
        // Main hand on a left-handed stand, or off-hand on a right-handed stand, is the left arm.
        return (hand == InteractionHand.MAIN_HAND) != rightHanded;
    }

    /** The world-space grip point of the {@code hand}'s held item. */
    public static Vec3 handPosition(ArmorStand stand, InteractionHand hand, float partialTick) {
        // Transforming the origin yields the grip offset. The matrix already includes body yaw, so
        // the offset is added directly to the interpolated stand position.
        Vector3f grip = handTransform(stand, hand, partialTick).transformPosition(new Vector3f());
        return stand.getPosition(partialTick).add(grip.x, grip.y, grip.z);
    }
}
