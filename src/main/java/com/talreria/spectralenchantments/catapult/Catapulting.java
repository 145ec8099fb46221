package com.talreria.spectralenchantments.catapult;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.animated.Animated;
import com.talreria.spectralenchantments.animated.AnimatedManager;
import com.talreria.spectralenchantments.compat.SableCompat;
import com.talreria.spectralenchantments.curse.Curses;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.FireworkRocketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SolidBucketItem;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;

/**
 * Catapulting fires a bow with the item held in the off hand — armed by
 * holding the bow with Catapulting in the <b>main hand</b>. Each ammo
 * type flies as its own projectile:
 * <ul>
 *   <li>Weapons ({@link #WEAPONS}): a {@link CatapultedWeapon}.</li>
 *   <li>Throwables ({@link #THROWABLES}): thrown through the item's own
 *   use logic, then re-aimed along the bow's shot.</li>
 *   <li>Fireworks: a firework rocket entity.</li>
 *   <li>Mob buckets: the bucketed creature itself.</li>
 *   <li>Blocks and other items: a {@link CatapultedItem}.</li>
 * </ul>
 * The vanilla arrow is never fired (the loose event is cancelled) and the
 * bow pays a configurable flat durability cost.
 */
public final class Catapulting {
    private Catapulting() {}

    /** Melee weapons that fly as a {@link CatapultedWeapon}. */
    public static final TagKey<Item> WEAPONS = TagKey.create(Registries.ITEM, SpectralEnchantments.id("catapulting/weapons"));
    /** Items that are thrown as vanilla projectiles. */
    public static final TagKey<Item> THROWABLES = TagKey.create(Registries.ITEM, SpectralEnchantments.id("catapulting/throwables"));
    /** Items Catapulting refuses regardless of kind. */
    public static final TagKey<Item> EXCLUDED = TagKey.create(Registries.ITEM, SpectralEnchantments.id("catapulting/excluded"));

    /** Entity tag marking throwables fired by Catapulting (snowballs leave snow on impact). */
    public static final String CATAPULTED = "spectral_enchantments.catapulted";

    /** Firework launch speed per unit of bow power. */
    private static final float FIREWORK_SPEED = 1.6f;
    /** Launch speed per unit of bow power for everything else. */
    public static final float FULL_SPEED = 3f;

    /** Collects every projectile spawned while a throwable's use logic runs. */
    private static final ThreadLocal<List<Projectile>> CAPTURED = new ThreadLocal<>();

    /** What kind of projectile the offhand arms. */
    public enum Kind { WEAPON, THROWABLE, FIREWORK, MOB_BUCKET, BLOCK, ITEM }

    public static boolean has(Level level, ItemStack bow) {
        return ModEnchantments.has(level, ModEnchantments.CATAPULTING, bow);
    }

    @Nullable
    public static Kind kindFor(Player player, ItemStack bow) {
        if (!(bow.getItem() instanceof BowItem bowItem)) return null;
        // The bow must be held in the main hand, the enchant present there.
        if (player.getMainHandItem() != bow || !has(player.level(), bow)) return null;
        ItemStack ammo = player.getOffhandItem();
        if (ammo.isEmpty() || ammo.is(EXCLUDED)) return null;
        if (Curses.isLocked(player, ammo)) return null;
        // Regular arrows in the offhand stay the vanilla path — everything
        // else the bow would not normally accept is ours to sling.
        if (bowItem.getSupportedHeldProjectiles(bow).test(ammo)) return null;
        // An Animated deployed in the off hand keeps the bow from arming.
        if (AnimatedManager.isDeployedInHand(player, InteractionHand.OFF_HAND)) return null;
        if (ammo.is(THROWABLES)) {
            // A throwable on cooldown leaves the bow unarmed instead of firing nothing.
            return player.getCooldowns().isOnCooldown(ammo.getItem()) ? null : Kind.THROWABLE;
        }
        if (isWeapon(ammo)) {
            // A weapon that would snap leaves the bow unarmed, so it falls back to vanilla
            // behaviour.
            return wouldBreak(player, ammo) ? null : Kind.WEAPON;
        }
        if (ammo.getItem() instanceof FireworkRocketItem) return Kind.FIREWORK;
        if (ammo.getItem() instanceof MobBucketItem) return Kind.MOB_BUCKET;
        return fliesAsBlock(ammo) ? Kind.BLOCK : Kind.ITEM;
    }

    /** Block items fly as blocks, except solid buckets and anything with a food component. */
    public static boolean fliesAsBlock(ItemStack ammo) {
        return ammo.getItem() instanceof BlockItem && !(ammo.getItem() instanceof SolidBucketItem)
                && !ammo.has(DataComponents.FOOD);
    }

    /** Melee weapons, explicitly tagged or wielded by an Animated. */
    public static boolean isWeapon(ItemStack ammo) {
        return ammo.is(WEAPONS) || Animated.isWieldedWeapon(ammo);
    }

    /** Firing a blade that would snap it in the bow before even flying must not go through. */
    private static boolean wouldBreak(Player player, ItemStack weapon) {
        int cost = SpectralConfig.CATAPULTING.weaponCost();
        // Uses >= so a weapon that would land exactly at zero is refused too. For example, with
        // cost 5, damage 60 and max 64, 60 + 5 = 65 >= 64 refuses the shot. With damage 58, 63 <
        // 64 lets it fly with one point left.
        return cost > 0 && !player.hasInfiniteMaterials() && weapon.isDamageableItem()
                && weapon.getDamageValue() + cost >= weapon.getMaxDamage();
    }

    /** While armed, the off-hand item counts as the bow's projectile. */
    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        // Handing the offhand stack over as ammo lets the bow draw with no arrows in the
        // inventory.
        if (event.getEntity() instanceof Player player && kindFor(player, event.getProjectileWeaponItemStack()) != null) {
            event.setProjectileItemStack(player.getOffhandItem());
        }
    }

    @SubscribeEvent
    public static void onArrowLoose(ArrowLooseEvent event) {
        Player player = event.getEntity();
        ItemStack bow = event.getBow();
        if (kindFor(player, bow) == null) return;

        // Always cancel: the vanilla arrow must neither spawn nor consume.
        event.setCanceled(true);

        // Vanilla bows also refuse to shoot below 0.1 power. The event is already cancelled by
        // then, so a short tap fires and consumes nothing.
        float power = BowItem.getPowerForTime(event.getCharge());
        // The client copy of the event is cancelled but fires nothing; only the server spawns
        // projectiles and charges durability.
        if (power < 0.1f || !(player instanceof ServerPlayer serverPlayer)) return;

        fire(serverPlayer, bow, power);
    }

    /** Fires the armed offhand item; returns whether anything actually left the hand. */
    public static boolean fire(ServerPlayer player, ItemStack bow, float power) {
        // Re-checked here because fire is public and can be called without the loose event; the
        // offhand may have changed since arming.
        Kind kind = kindFor(player, bow);
        if (kind == null) return false;
        ServerLevel level = player.serverLevel();
        ItemStack ammo = player.getOffhandItem();
        boolean creative = player.hasInfiniteMaterials();
        // At full power this is 3 blocks per tick; fireworks use 1.6 instead.
        float speed = power * FULL_SPEED;

        switch (kind) {
            case WEAPON -> {
                // In creative a one-item copy flies and the offhand keeps its stack; otherwise one
                // item is split off the offhand.
                ItemStack weapon = creative ? ammo.copyWithCount(1) : ammo.split(1);
                // The weapon pays a flat durability cost each shot.
                int weaponCost = SpectralConfig.CATAPULTING.weaponCost();
                // The damage lands on the split-off item, which wouldBreak already ensured
                // survives the cost.
                if (!creative && weaponCost > 0) weapon.hurtAndBreak(weaponCost, level, player, b -> {});
                CatapultedWeapon proj = new CatapultedWeapon(level, player, weapon, bow, power);
                proj.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, speed, 1f);
                // Creative throws fire a copy that only creative players can pick up.
                if (creative) proj.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
                // Apply the bow's projectile-spawn enchantment effects.
                EnchantmentHelper.onProjectileSpawned(level, bow, proj, b -> {});
                level.addFreshEntity(proj);
            }
            case THROWABLE -> {
                if (!throwFromOffhand(player, speed)) return false;
            }
            case FIREWORK -> {
                ItemStack rocket = creative ? ammo.copyWithCount(1) : ammo.split(1);
                // Shot at an angle, the way a crossbow fires a rocket.
                FireworkRocketEntity proj = new FireworkRocketEntity(
                    level, rocket, player, player.getX(), player.getEyeY() - 0.15, player.getZ(), true);
                proj.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, power * FIREWORK_SPEED, 1f);
                level.addFreshEntity(proj);
            }
            case MOB_BUCKET -> {
                // The bucketed creature is spawned and launched along the look.
                if (!flingFromBucket(player, ammo, speed)) return false;
                // An empty bucket replaces the filled one.
                if (!creative) player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BUCKET));
            }
            case BLOCK, ITEM -> {
                ItemStack item = creative ? ammo.copyWithCount(1) : ammo.split(1);
                // A filled bucket hands back its empty bucket when it leaves the hand.
                if (!creative && ItemImpacts.isFilledBucket(item)) giveBack(player, new ItemStack(Items.BUCKET));
                Vec3 look = Vec3.directionFromRotation(player.getXRot(), player.getYRot());
                // When SableCompat takes the shot, no CatapultedItem is spawned, but the bow is
                // still charged below.
                if (kind == Kind.BLOCK && SableCompat.fire(player, item, look, power)) break;
                CatapultedItem proj = new CatapultedItem(level, player, item, power);
                proj.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, speed, 1f);
                level.addFreshEntity(proj);
            }
        }

        // Every shot costs the bow a flat amount of durability.
        int bowCost = SpectralConfig.CATAPULTING.bowCost();
        if (bowCost > 0) bow.hurtAndBreak(bowCost, player, EquipmentSlot.MAINHAND);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.ARROW_SHOOT, SoundSource.PLAYERS,
            1f, 1f / (level.getRandom().nextFloat() * 0.4f + 1.2f) + power * 0.5f);
        player.awardStat(Stats.ITEM_USED.get(bow.getItem()));
        return true;
    }

    /** Runs the item's own use logic in the offhand, capturing what it throws. */
    private static boolean throwFromOffhand(ServerPlayer player, float speed) {
        List<Projectile> captured = new ArrayList<>();
        // Only projectiles that join a level on this thread while the use logic runs are
        // collected. The finally block ends capture even if use throws, so later spawns are not
        // hijacked.
        CAPTURED.set(captured);
        try {
            player.getOffhandItem().use(player.level(), player, InteractionHand.OFF_HAND);
        } finally {
            CAPTURED.remove();
        }
        // Take the bow's aim instead of the thrower's aim / a default lob.
        for (Projectile proj : captured) {
            proj.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, speed, 1f);
            proj.addTag(CATAPULTED);
        }
        // If the use logic threw nothing, fire returns false before the bow is charged or the
        // sound plays.
        return !captured.isEmpty();
    }

    /**
     * Sends a bucketed mob flying: spawned the way a bucket releases it,
     * restored from the bucket's data, then launched along the look.
     */
    private static boolean flingFromBucket(ServerPlayer player, ItemStack bucket, float speed) {
        ServerLevel level = player.serverLevel();
        EntityType<?> type = ((MobBucketItem) bucket.getItem()).type;
        Entity mob = type.spawn(level, bucket, null, player.blockPosition(), MobSpawnType.BUCKET, false, false);
        if (mob == null) return false;
        if (mob instanceof Bucketable bucketable) {
            // With no stored entity data, the mob loads from an empty tag.
            bucketable.loadFromBucketTag(bucket.getOrDefault(DataComponents.BUCKET_ENTITY_DATA, CustomData.EMPTY).copyTag());
            bucketable.setFromBucket(true);
        }
        // Out past the body so it doesn't land on the thrower.
        Vec3 look = player.getLookAngle();
        // The mob starts 0.6 blocks ahead of the eyes and is lowered by half its height, so its
        // middle sits on the eye line.
        Vec3 pos = player.getEyePosition().add(look.scale(0.6)).subtract(0, mob.getBbHeight() / 2f, 0);
        mob.moveTo(pos.x, pos.y, pos.z, player.getYRot(), 0f);
        mob.setDeltaMovement(look.scale(speed));
        // Flags the new velocity to be sent to clients; otherwise they would not see the launch.
        mob.hurtMarked = true;
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
            SoundEvents.BUCKET_EMPTY_FISH, SoundSource.PLAYERS, 1f, 1f);
        return true;
    }

    /** Returns a leftover stack to the offhand, or to the inventory / the ground. */
    private static void giveBack(Player player, ItemStack stack) {
        if (player.getOffhandItem().isEmpty()) {
            player.setItemInHand(InteractionHand.OFF_HAND, stack);
        } else if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /** Catapulted snowballs tack a layer of snow wherever they land. */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        if (event.getProjectile() instanceof Snowball snowball
                && snowball.getTags().contains(CATAPULTED)
                && event.getRayTraceResult() instanceof BlockHitResult hit
                && snowball.level() instanceof ServerLevel level) {
            Player owner = snowball.getOwner() instanceof Player p ? p : null;
            // The struck block first, then the cell in front of the struck face.
            BlockPos pos = hit.getBlockPos();
            if (!addSnow(level, pos, owner)) {
                // Falls back to the cell on the struck face's side when the block itself takes no
                // snow.
                addSnow(level, pos.relative(hit.getDirection()), owner);
            }
        }
    }

    private static boolean addSnow(ServerLevel level, BlockPos pos, @Nullable Player owner) {
        // A non-player or missing owner skips the permission check.
        if (owner != null && !owner.mayInteract(level, pos)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.SNOW)) {
            int layers = state.getValue(SnowLayerBlock.LAYERS);
            // Eight is the layer cap of a snow block. A full stack still returns true, so the
            // neighbouring cell is not tried.
            if (layers < 8) {
                level.setBlockAndUpdate(pos, state.setValue(SnowLayerBlock.LAYERS, layers + 1));
            }
            return true;
        }
        BlockState snowState = Blocks.SNOW.defaultBlockState();
        // Snow is placed only into replaceable, fluid-free cells where a snow layer can stand.
        if (state.canBeReplaced() && state.getFluidState().isEmpty() && snowState.canSurvive(level, pos)) {
            level.setBlockAndUpdate(pos, snowState);
            level.playSound(null, pos, SoundEvents.SNOW_PLACE, SoundSource.BLOCKS, 0.6f, 1f);
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        List<Projectile> captured = CAPTURED.get();
        // Projectiles loaded from disk are skipped, so chunk loads during a throw are never
        // re-aimed.
        if (captured != null && !event.loadedFromDisk() && event.getEntity() instanceof Projectile proj) {
            captured.add(proj);
        }
    }
}
