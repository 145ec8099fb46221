package com.talreria.spectralenchantments.catapult;

import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.EndCrystalItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.MobBucketItem;
import net.minecraft.world.item.SolidBucketItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * What each catapulted item does on impact:
 * <ul>
 *   <li>On a block the item is used as if from the player's off hand; filled buckets pour,
 *       end crystals explode when they can't be placed.</li>
 *   <li>On a living target armor is equipped, food is eaten, drinks are drunk and other
 *       items are used on the target.</li>
 *   <li>Spawn eggs spawn their mob, fire charges and flint and steel set the target alight.</li>
 *   <li>Anything else deals the given damage and drops.</li>
 * </ul>
 */
public final class ItemImpacts {
    /** Items catapulting never uses; they are just dropped. */
    public static final TagKey<Item> NO_USE = TagKey.create(Registries.ITEM, SpectralEnchantments.id("catapulting/no_use"));
    // Mobs that wear armor in the humanoid armor slots; see equip().
    public static final TagKey<EntityType<?>> WEARS_ARMOR = TagKey.create(Registries.ENTITY_TYPE, SpectralEnchantments.id("catapulting/wears_armor"));

    private ItemImpacts() {}

    /** Whether the stack is a filled bucket that can be poured; buckets holding a mob don't count. */
    public static boolean isFilledBucket(ItemStack item) {
        Item bucket = item.getItem();
        // Mob buckets are BucketItems too, so they are excluded by type. Empty buckets are
        // excluded by their EMPTY content. Solid and milk buckets count whatever they hold.
        return bucket instanceof BucketItem b && !(bucket instanceof MobBucketItem) && b.content != Fluids.EMPTY
                || bucket instanceof SolidBucketItem || bucket instanceof MilkBucketItem;
    }

    static void hitBlock(CatapultedItem projectile, ServerLevel level, BlockHitResult hit, @Nullable Player player) {
        // Works on a copy so the projectile's own stack is never changed by a use. Every drop
        // below hands out this copy or what is left of it.
        ItemStack item = projectile.getItem().copy();
        BlockPos at = hit.getBlockPos();
        if (!uses(item)) {
            projectile.drop(item);
        } else if (item.getItem() instanceof EndCrystalItem) {
            // A crystal is first placed normally. Only when that fails may it explode, and only
            // when both fail is it dropped.
            if (!use(level, player, item, hit) && !explodeCrystal(projectile, level, player, at)) {
                projectile.drop(item);
            }
        } else if (isFilledBucket(item)) {
            if (!pour(level, player, at, hit, item)) {
                projectile.drop(item);
            }
        } else if (use(level, player, item, hit)) {
            // The use may shrink the copy to nothing, and then nothing drops.
            if (!item.isEmpty()) {
                projectile.drop(item); // whatever the use left over
            }
        } else {
            projectile.drop(item);
        }
    }

    /** Whether catapulting may use this item: the config allows it and the item isn't tagged no_use. */
    private static boolean uses(ItemStack item) {
        return SpectralConfig.CATAPULTING.usesItems() && !item.is(NO_USE);
    }

    /** Uses the item on the hit block as if from the player's off hand. */
    private static boolean use(ServerLevel level, @Nullable Player player, ItemStack item, BlockHitResult hit) {
        // Without a player, or where the player may not interact, nothing is used and the caller
        // drops the item.
        if (player == null || !player.mayInteract(level, hit.getBlockPos())) return false;
        // Goes through the NeoForge placement hook rather than calling the item directly, so the
        // use is handled as a player's placement would be.
        InteractionResult result = CommonHooks.onPlaceItemIntoWorld(
                new UseOnContext(level, player, InteractionHand.OFF_HAND, item, hit));
        return result.consumesAction();
    }

    /**
     * Empties a filled bucket into the hit block or just beyond the struck side.
     *
     * @return whether the contents were placed
     */
    private static boolean pour(ServerLevel level, @Nullable Player player, BlockPos at,
                                @Nullable BlockHitResult hit, ItemStack item) {
        // Milk has nothing to place. It only splashes and reports success, so the caller drops
        // nothing.
        if (item.getItem() instanceof MilkBucketItem) {
            level.sendParticles(ParticleTypes.SPLASH, at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, 12, 0.3, 0.1, 0.3, 0.1);
            return true;
        }
        // Every other bucket needs a player for the use and the interaction checks.
        if (player == null) {
            return false;
        }
        if (item.getItem() instanceof SolidBucketItem) {
            // A normal use is tried first, and only when there is a struck block to use it on.
            if (hit != null && use(level, player, item, hit)) {
                return true;
            }
            // With no struck side (an entity impact) the block goes into the given position
            // itself. Otherwise it goes into the block beside the struck face.
            BlockPos place = hit != null ? at.relative(hit.getDirection()) : at;
            if (level.getBlockState(place).canBeReplaced() && player.mayInteract(level, place)) {
                level.setBlockAndUpdate(place, ((SolidBucketItem) item.getItem()).getBlock().defaultBlockState());
                return true;
            }
            return false;
        }
        BucketItem bucket = (BucketItem) item.getItem();
        BlockState state = level.getBlockState(at);
        // A block that accepts this fluid takes it in place, and so does the position itself when
        // there is no struck side. Otherwise the fluid goes beside the struck face.
        BlockPos place = state.getBlock() instanceof LiquidBlockContainer container
                && container.canPlaceLiquid(player, level, at, state, bucket.content) || hit == null
                ? at : at.relative(hit.getDirection());
        return player.mayInteract(level, place) && bucket.emptyContents(player, level, place, hit, item);
    }

    /** Explodes an end crystal at the projectile when the config and the player allow it. */
    private static boolean explodeCrystal(CatapultedItem projectile, ServerLevel level, @Nullable Player player, BlockPos at) {
        // Power 6 at the projectile's position, not the block's, with block-explosion rules for
        // what breaks.
        if (!SpectralConfig.CATAPULTING.explodesCrystals() || player == null || !player.mayInteract(level, at)) {
            return false;
        }
        Vec3 origin = projectile.position();
        level.explode(projectile, origin.x, origin.y, origin.z, 6.0F, Level.ExplosionInteraction.BLOCK);
        return true;
    }

    static void hitEntity(CatapultedItem projectile, ServerLevel level, Entity target, @Nullable Player player, float damage) {
        ItemStack item = projectile.getItem().copy();
        Item it = item.getItem();
        // Non-living targets skip every branch that needs a LivingEntity.
        LivingEntity living = target instanceof LivingEntity l ? l : null;
        // When uses is false, every branch falls through to damage and drop.
        boolean uses = uses(item);
        // On an entity a crystal is never placed. It either explodes or drops.
        if (uses && it instanceof EndCrystalItem) {
            if (!explodeCrystal(projectile, level, player, target.blockPosition())) {
                projectile.drop(item);
            }
        } else if (uses && isFilledBucket(item)) {
            if (it instanceof MilkBucketItem && living != null) {
                item.finishUsingItem(level, living); // the target drinks the milk; nothing is dropped
            } else if (!pour(level, player, target.blockPosition(), null, item)) {
                projectile.drop(item);
            }
        } else if (uses && living != null && (equip(living, item) || feed(projectile, level, living, item, player))) {
            // equipped or eaten: nothing is dropped
        } else if (uses && living != null && item.getUseAnimation() == UseAnim.DRINK) {
            // A drinkable item is drunk by the target where it lands.
            item.finishUsingItem(level, living);
            level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.SPLASH_POTION_BREAK, SoundSource.NEUTRAL, 0.6f, 1.2f);
        } else if (uses && it instanceof SpawnEggItem egg && player != null && player.mayInteract(level, target.blockPosition())) {
            // The egg is not dropped afterwards, so it is spent on the spawn.
            egg.getType(item).spawn(level, item, player, target.blockPosition(), MobSpawnType.SPAWN_EGG, true, false);
        } else if (uses && (it instanceof FireChargeItem || it instanceof FlintAndSteelItem)) {
            // A fire charge is never dropped. Flint and steel loses one durability and drops only
            // if it survives and a player is known.
            ignite(level, target, player);
            if (it instanceof FlintAndSteelItem && player != null) {
                item.hurtAndBreak(1, level, player, broken -> {});
                if (!item.isEmpty()) {
                    projectile.drop(item);
                }
            }
        } else if (uses && living != null && player != null) {
            // Interact with a copy so the original can still be dropped if nothing happens.
            ItemStack used = item.copy();
            // On success the changed copy drops. Otherwise the untouched original drops after the
            // damage.
            if (used.interactLivingEntity(player, living, InteractionHand.OFF_HAND).consumesAction()) {
                projectile.drop(used);
            } else {
                // Zero damage skips the hit. The thrown source credits the owner, or the
                // projectile itself when there is no owner.
                if (damage > 0) {
                    Entity owner = projectile.getOwner();
                    target.hurt(projectile.damageSources().thrown(projectile, owner != null ? owner : projectile), damage);
                }
                projectile.drop(item);
            }
        } else {
            if (damage > 0) {
                Entity owner = projectile.getOwner();
                target.hurt(projectile.damageSources().thrown(projectile, owner != null ? owner : projectile), damage);
            }
            projectile.drop(item);
        }
    }

    /** Puts armor on the target when its slot is free and the target wears armor there. */
    static boolean equip(LivingEntity living, ItemStack item) {
        EquipmentSlot slot = living.getEquipmentSlotForItem(item);
        boolean body = slot == EquipmentSlot.BODY;
        // Only humanoid armor slots and the body slot are filled, and never over an existing item.
        if ((slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR && !body) || !living.getItemBySlot(slot).isEmpty()) {
            return false;
        }
        // Players and armor stands wear anything; other mobs only body armor they accept
        // or, when tagged, humanoid armor.
        boolean wears = living instanceof Player || living instanceof ArmorStand || living instanceof Mob mob
                && (body ? mob.isBodyArmorItem(item) : living.getType().is(WEARS_ARMOR));
        if (!wears) {
            return false;
        }
        // Equips a single item from the stack.
        living.setItemSlot(slot, item.copyWithCount(1));
        if (living instanceof Mob mob) {
            // Guaranteed drop returns the armor when the mob dies. Persistence keeps the mob from
            // despawning with it.
            mob.setGuaranteedDrop(slot);
            mob.setPersistenceRequired();
        }
        living.level().playSound(null, living.getX(), living.getY(), living.getZ(), SoundEvents.ARMOR_EQUIP_GENERIC, SoundSource.NEUTRAL, 1f, 1f);
        return true;
    }

    /**
     * Feeds an edible item to the target: an animal that likes the food grows up or falls in
     * love, and anything but a player heals by the food's nutrition.
     *
     * @return false when the item isn't food, letting the caller try something else
     */
    static boolean feed(CatapultedItem projectile, ServerLevel level, LivingEntity living, ItemStack item, @Nullable Player player) {
        // Food properties are asked of the eater. Null means the item isn't food.
        FoodProperties food = item.getFoodProperties(living);
        if (food == null) {
            return false;
        }
        if (living instanceof Animal animal && animal.isFood(item)) {
            if (animal.isBaby()) {
                // A baby's age is negative and counts up to 0, so its negation is the ticks left
                // to adulthood.
                animal.ageUp(AgeableMob.getSpeedUpSecondsWhenFeeding(-animal.getAge()), true);
            } else if (player != null && animal.canFallInLove()) {
                animal.setInLove(player);
            }
        }
        // eats a copy so the stack itself is left alone
        living.eat(level, item.copy(), food);
        if (!(living instanceof Player)) {
            // Nutrition heals one health per point, so nutrition 8 heals 8 (four hearts). Players
            // only gain hunger from eat().
            living.heal(food.nutrition());
        }
        // A leftover container, such as a bowl, is dropped.
        food.usingConvertsTo().ifPresent(projectile::drop);
        return true;
    }

    /** Sets the target on fire and, when allowed, places fire at its feet. */
    private static void ignite(ServerLevel level, Entity target, @Nullable Player player) {
        target.igniteForSeconds(8);
        BlockPos at = target.blockPosition();
        // Fire is placed only with a player who may interact there and on a spot fire can occupy.
        if (player != null && BaseFireBlock.canBePlacedAt(level, at, Direction.UP) && player.mayInteract(level, at)) {
            level.setBlockAndUpdate(at, BaseFireBlock.getState(level, at));
        }
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.NEUTRAL, 1f, 1f);
    }
}
