package com.talreria.spectralenchantments.curse;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Curse of Haunting: a player wearing cursed humanoid armour is visited by a
 * {@link HauntingGhostEntity} at random intervals, and whenever a mob hurts them. A mob wearing
 * cursed armour summons a ghost of its own. Naturally spawned Nether mobs may be given haunted
 * armour.
 *
 * <p>State is server-side only and kept per online player.
 */
public final class Haunting {
    private static final Map<UUID, State> STATES = new HashMap<>();
    /** Mob-bound ghosts by their host. */
    private static final Map<Mob, HauntingGhostEntity> MONSTER_GHOSTS = new WeakHashMap<>();
    /** Ticks between worn-armour checks, and how soon a failed appearance is retried. */
    private static final int CHECK_INTERVAL = 20, RETRY_TICKS = 100;
    /** Random positions tried per appearance. */
    private static final int SPOT_ATTEMPTS = 12;
    /** Vertical offsets from the player's feet to try at each position. */
    private static final int[] HEIGHTS = {0, 1, -1, 2, -2, 3, -3};
    /** Radius around a mob within which mob-bound ghosts count toward the configured cap. */
    private static final double GHOST_CAP_RADIUS = 32D;
    /** Mobs that may spawn wearing haunted armour in the Nether. */
    public static final TagKey<EntityType<?>> NETHER_WEARERS = TagKey.create(Registries.ENTITY_TYPE,
            SpectralEnchantments.id("haunting/nether_armor_wearers"));
    /** Armour pieces a Nether-haunted mob may be given. */
    public static final TagKey<Item> NETHER_ARMOR = TagKey.create(Registries.ITEM,
            SpectralEnchantments.id("haunting/nether_armor"));
    /** Persistent-data flag set on spawn and consumed on join to dress the mob in haunted armour. */
    private static final String NETHER_ARMOR_MARK = "spectral_enchantments:haunted_armor";
    /** Spawn types that never roll for haunted armour. */
    private static final Set<MobSpawnType> UNNATURAL_SPAWNS = EnumSet.of(MobSpawnType.COMMAND, MobSpawnType.SPAWN_EGG, MobSpawnType.DISPENSER, MobSpawnType.BUCKET, MobSpawnType.CONVERSION, MobSpawnType.BREEDING);

    /** Per-player state. */
    private static final class State {
        /** The player's current ghost, or the one that last vanished until its return delay is read. */
        @Nullable
        HauntingGhostEntity ghost;
        /** Ticks until the next appearance. */
        int timer;
        /** Whether the last ghost was banished; a banished ghost is not brought back by an attack. */
        boolean banished;
    }

    private Haunting() {}

    /** The worn humanoid armour bearing the curse, or {@link ItemStack#EMPTY} when none is worn. */
    public static ItemStack cursedArmor(LivingEntity entity) {
        if (entity instanceof Player player && !Curses.isAffected(player)) {
            return ItemStack.EMPTY;
        }
        Holder<Enchantment> curse = ModEnchantments.holder(entity.level().registryAccess(), ModEnchantments.HAUNTING_CURSE);
        if (curse == null || curse.is(ModEnchantments.DISABLED)) {
            return ItemStack.EMPTY;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            ItemStack stack = entity.getItemBySlot(slot);
            if (!stack.isEmpty() && EnchantmentHelper.getItemEnchantmentLevel(curse, stack) > 0) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** The player's ghost currently standing, or {@code null}. */
    @Nullable
    public static HauntingGhostEntity ghostOf(Player player) {
        State state = STATES.get(player.getUUID());
        return state == null || state.ghost == null || state.ghost.isRemoved() ? null : state.ghost;
    }

    /** Ticks to this player's next appearance, or {@code -1} when the player has no state. */
    public static int timer(Player player) {
        State state = STATES.get(player.getUUID());
        return state == null ? -1 : state.timer;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || player instanceof FakePlayer) {
            return;
        }
        // Staggers the check by entity id so players are not all updated on the same tick. Each
        // player is still checked once every 20 ticks: id 7 at tickCount 13 gives 20 % 20 == 0.
        if ((player.tickCount + player.getId()) % CHECK_INTERVAL == 0) {
            update(player, CHECK_INTERVAL);
        }
    }

    /**
     * Advances the player's haunting by {@code elapsed} ticks: drops the state when no cursed
     * armour is worn, rolls the next delay once the ghost has gone, and makes the ghost appear when
     * the timer runs out. The first appearance falls back to a spot ahead of the player.
     */
    public static void update(Player player, int elapsed) {
        State state = STATES.get(player.getUUID());
        ItemStack armor = cursedArmor(player);
        if (armor.isEmpty()) {
            if (state != null) {
                if (state.ghost != null) {
                    state.ghost.discard();
                }
                STATES.remove(player.getUUID());
            }
            return;
        }
        boolean created = state == null;
        if (created) {
            state = new State();
            STATES.put(player.getUUID(), state);
        }
        // The vanished ghost's return delay must be read before the reference is cleared. A
        // non-negative delay means it was banished and that delay is kept. A negative one means it
        // left on its own, and a fresh random interval is rolled.
        if (state.ghost != null) {
            if (!state.ghost.isRemoved()) {
                return;
            }
            int delay = state.ghost.returnDelay();
            state.banished = delay >= 0;
            state.timer = state.banished ? delay : nextAppearance(player.getRandom());
            state.ghost = null;
        }
        state.timer -= elapsed;
        if (state.timer > 0 || !(player.level() instanceof ServerLevel level)) {
            return;
        }
        // A newly created state starts with a timer of 0, so putting on the armour brings the
        // ghost at once. That first visit uses the ahead-of-player fallback. Later failures are
        // retried after RETRY_TICKS.
        state.ghost = created ? appearAnyway(level, player, armor) : appear(level, player, armor);
        // While a ghost stands the timer stays at 0 and is not counted down, because update
        // returns early until the ghost is removed.
        state.timer = state.ghost == null ? RETRY_TICKS : 0;
        state.banished = false;
    }

    /**
     * Makes the player's ghost appear beside a mob that attacked them, unless a ghost is already
     * out or the last one was banished. Returns the new ghost, or {@code null}.
     */
    @Nullable
    public static HauntingGhostEntity provoke(Player player, Mob attacker) {
        // Brings the state up to date with the worn armour and any vanished ghost without
        // advancing time. For a player with no state yet, this call already makes the first ghost
        // appear, so provoke then returns null.
        update(player, 0);
        State state = STATES.get(player.getUUID());
        if (state == null || state.ghost != null || state.banished || !(player.level() instanceof ServerLevel level)) {
            return null;
        }
        Vec3 toAttacker = attacker.position().subtract(player.position()).multiply(1D, 0D, 1D);
        // The horizontal direction is zeroed when the attacker stands straight above or below the
        // player, because it cannot be normalized. The ghost then spawns on the attacker. For an
        // attacker 0.6 wide the offset is 0.3 + 1.2 = 1.5 blocks.
        Vec3 flank = toAttacker.lengthSqr() < 1.0E-4 ? Vec3.ZERO : toAttacker.normalize().scale(attacker.getBbWidth() / 2D + 1.2D);
        // Placed just beyond the attacker, on the side away from the player.
        HauntingGhostEntity ghost = HauntingGhostEntity.create(player, cursedArmor(player), attacker.position().add(flank).add(0D, 0.4D, 0D));
        if (!level.addFreshEntity(ghost)) {
            return null;
        }
        state.ghost = ghost;
        state.timer = 0;
        return ghost;
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // Only damage that actually lands provokes the ghost.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()
                || !(event.getSource().getEntity() instanceof Mob attacker) || event.getNewDamage() <= 0F) {
            return;
        }
        provoke(player, attacker);
    }

    /** The ghost bound to this mob, or {@code null} when none stands. */
    @Nullable
    public static HauntingGhostEntity ghostOf(Mob mob) {
        HauntingGhostEntity ghost = MONSTER_GHOSTS.get(mob);
        return ghost == null || ghost.isRemoved() ? null : ghost;
    }

    /**
     * Summons {@code mob}'s own ghost if none stands, the mob is alive and wears cursed armour, and
     * the area isn't crowded. Returns the standing or new ghost, or {@code null}.
     */
    @Nullable
    public static HauntingGhostEntity summon(Mob mob) {
        HauntingGhostEntity ghost = ghostOf(mob);
        // Returns the standing ghost as is. Otherwise it returns null when the mob is dead,
        // off-server or monster ghosts are turned off.
        if (ghost != null || !mob.isAlive() || !(mob.level() instanceof ServerLevel level)
                || !SpectralConfig.HAUNTING_CURSE.monsterGhosts()) {
            return ghost;
        }
        ItemStack armor = cursedArmor(mob);
        if (armor.isEmpty() || crowded(level, mob)) {
            return null;
        }
        ghost = HauntingGhostEntity.create(mob, armor);
        if (!level.addFreshEntity(ghost)) {
            return null;
        }
        MONSTER_GHOSTS.put(mob, ghost);
        return ghost;
    }

    /** Whether mob-bound ghosts within {@link #GHOST_CAP_RADIUS} already reach the configured cap. */
    private static boolean crowded(ServerLevel level, Mob mob) {
        // Only ghosts bound to mobs count toward the cap; player ghosts nearby do not. A cap of 0
        // blocks every summon.
        return level.getEntitiesOfClass(HauntingGhostEntity.class,
                mob.getBoundingBox().inflate(GHOST_CAP_RADIUS), ghost -> ghost.owner() instanceof Mob).size()
                >= SpectralConfig.HAUNTING_CURSE.monsterGhostCap();
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        Mob mob = event.getEntity();
        // Only natural spawns of Nether wearers in a Nether biome roll for haunted armour.
        if (UNNATURAL_SPAWNS.contains(event.getSpawnType()) || !mob.getType().is(NETHER_WEARERS)
                || mob.getRandom().nextDouble() >= SpectralConfig.HAUNTING_CURSE.netherChance()
                || !event.getLevel().getBiome(BlockPos.containing(event.getX(), event.getY(), event.getZ())).is(BiomeTags.IS_NETHER)) {
            return;
        }
        mob.getPersistentData().putBoolean(NETHER_ARMOR_MARK, true);
    }

    /** Dresses a marked mob once it joins the level, consuming the mark. */
    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof Mob mob && !event.getLevel().isClientSide()
                && mob.getPersistentData().getBoolean(NETHER_ARMOR_MARK)) {
            // Removing the mark first means a mob that later rejoins, such as one reloaded from
            // disk with its persistent data, is not dressed again.
            mob.getPersistentData().remove(NETHER_ARMOR_MARK);
            wearHauntedArmor(mob);
        }
    }

    /**
     * Gives {@code mob} a random piece of {@link #NETHER_ARMOR} cursed with Haunting at level I, or
     * curses the piece it already wears in that slot.
     */
    public static void wearHauntedArmor(Mob mob) {
        Holder<Enchantment> curse = ModEnchantments.holder(mob.level().registryAccess(), ModEnchantments.HAUNTING_CURSE);
        if (curse == null || curse.is(ModEnchantments.DISABLED)) {
            return;
        }
        // An empty or unbound NETHER_ARMOR tag leaves the mob unchanged.
        Holder<Item> item = BuiltInRegistries.ITEM.getRandomElementOf(NETHER_ARMOR, mob.getRandom()).orElse(null);
        if (item == null) {
            return;
        }
        ItemStack armor = new ItemStack(item);
        EquipmentSlot slot = mob.getEquipmentSlotForItem(armor);
        // Tagged items that would not go into a humanoid armour slot are skipped rather than
        // equipped elsewhere.
        if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
            return;
        }
        ItemStack worn = mob.getItemBySlot(slot);
        // A piece already worn in that slot is kept and cursed in place, not replaced.
        if (worn.isEmpty()) {
            armor.enchant(curse, 1);
            mob.setItemSlot(slot, armor);
        } else {
            worn.enchant(curse, 1);
        }
    }

    /** Removes a mob's ghost from the cache if it is still the recorded one. */
    static void forget(Mob mob, HauntingGhostEntity ghost) {
        // Two-argument remove only drops the entry while it still maps to this ghost. A stale
        // ghost's removal therefore cannot erase a newer ghost for the same mob.
        MONSTER_GHOSTS.remove(mob, ghost);
    }

    /** Putting on armour summons a mob's ghost, or re-checks a player right away. */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        LivingEntity entity = event.getEntity();
        // Only putting armour on reacts here. Taking it off is picked up by the periodic check,
        // which then discards the player's ghost and state.
        if (entity.level().isClientSide() || event.getSlot().getType() != EquipmentSlot.Type.HUMANOID_ARMOR
                || event.getTo().isEmpty()) {
            return;
        }
        if (entity instanceof Mob mob) {
            summon(mob);
        } else if (entity instanceof Player player && !(player instanceof FakePlayer)) {
            update(player, 0);
        }
    }

    /** A mob without a ghost summons one when it picks a target. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()
                || event.getNewAboutToBeSetTarget() == null || ghostOf(mob) != null) {
            return;
        }
        summon(mob);
    }

    /** Places the ghost at a spot found around the player, or returns {@code null} if there is none. */
    @Nullable
    public static HauntingGhostEntity appear(ServerLevel level, Player player, ItemStack armor) {
        Vec3 spot = findSpot(level, player);
        if (spot == null) {
            return null;
        }
        HauntingGhostEntity ghost = HauntingGhostEntity.create(player, armor, spot);
        return level.addFreshEntity(ghost) ? ghost : null;
    }

    /**
     * Like {@link #appear}, but falls back to a spot straight ahead of the player, just short of the
     * first block in view.
     */
    @Nullable
    private static HauntingGhostEntity appearAnyway(ServerLevel level, Player player, ItemStack armor) {
        HauntingGhostEntity ghost = appear(level, player, armor);
        if (ghost != null) {
            return ghost;
        }
        // Pitch 0 keeps the direction horizontal whatever the player's view angle.
        Vec3 look = Vec3.directionFromRotation(0F, player.getYRot());
        Vec3 eye = player.getEyePosition();
        Vec3 seen = eye.add(look.scale(SpectralConfig.HAUNTING_CURSE.stareMaxDistance()));
        BlockHitResult hit = level.clip(new ClipContext(eye, seen, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        // On a miss the clip ends at the far point, so this is the full stare distance when
        // nothing is in view.
        double ray = hit.getLocation().distanceTo(eye);
        // Stops half a block short of the first block hit, but never less than one block ahead. A
        // wall 6 blocks off gives 5.5. The offset is taken from the feet, though the distance was
        // measured from the eyes.
        ghost = HauntingGhostEntity.create(player, armor, onGround(level, player.position()
                .add(look.scale(Math.max(1D, ray - 0.5D)))));
        return level.addFreshEntity(ghost) ? ghost : null;
    }

    /** Drops {@code pos} onto the first sturdy block top within four blocks below, or leaves it as is. */
    private static Vec3 onGround(ServerLevel level, Vec3 pos) {
        BlockPos.MutableBlockPos found = BlockPos.containing(pos).mutable();
        // Looks from one to four blocks below pos and lands on the top face of the first sturdy
        // block. Otherwise pos may stay in mid-air.
        for (int i = 0; i < 4; i++) {
            found.move(Direction.DOWN);
            if (level.getBlockState(found).isFaceSturdy(level, found, Direction.UP)) {
                return new Vec3(pos.x, found.getY() + 1, pos.z);
            }
        }
        return pos;
    }

    /** Random interval to the next manifestation, from the configured band. */
    private static int nextAppearance(RandomSource random) {
        int min = SpectralConfig.HAUNTING_CURSE.appearMinTicks();
        // The band includes both ends: min 1200 and max 2400 give 1200 to 2400. The configured max
        // must not be below min, or the bound passed to nextInt is not positive.
        return min + random.nextInt(SpectralConfig.HAUNTING_CURSE.appearMaxTicks() - min + 1);
    }

    /**
     * Tries random spots at the configured distance around the player for dry, open floor from
     * which the ghost's eyes can see the player's.
     */
    @Nullable
    private static Vec3 findSpot(ServerLevel level, Player player) {
        RandomSource random = player.getRandom();
        double min = SpectralConfig.HAUNTING_CURSE.stareMinDistance();
        double max = SpectralConfig.HAUNTING_CURSE.stareMaxDistance();
        Vec3 eye = player.getEyePosition();
        EntityDimensions dimensions = ModEntities.HAUNTING_GHOST.get().getDimensions();
        for (int attempt = 0; attempt < SPOT_ATTEMPTS; attempt++) {
            // The distance is uniform between min and max, so spots near the inner edge of the
            // ring come up as often as those near the outer edge.
            float angle = random.nextFloat() * Mth.TWO_PI;
            double distance = min + random.nextDouble() * (max - min);
            double x = player.getX() + Mth.cos(angle) * distance;
            double z = player.getZ() + Mth.sin(angle) * distance;
            // HEIGHTS runs nearest first, so ground level with the player's feet is preferred over
            // higher or lower ledges.
            for (int offset : HEIGHTS) {
                double y = Math.floor(player.getY()) + offset;
                BlockPos pos = BlockPos.containing(x, y, z);
                if (!level.hasChunkAt(pos)) {
                    break; // unloaded here: try another angle
                }
                AABB box = dimensions.makeBoundingBox(x, y, z);
                BlockPos below = BlockPos.containing(x, y - 1D, z);
                // The ghost needs a sturdy block top directly beneath it.
                if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                    continue;
                }
                // The ghost's whole box must be free of collisions and of any liquid.
                if (!level.noCollision(box) || level.containsAnyLiquid(box)) {
                    continue;
                }
                Vec3 ghostEye = new Vec3(x, y + dimensions.eyeHeight(), z);
                // The sight line runs from the ghost's eyes to the player's eyes against visual
                // block shapes, with fluids ignored. Any block in between rejects the spot.
                BlockHitResult sight = level.clip(new ClipContext(ghostEye, eye, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
                if (sight.getType() != HitResult.Type.MISS) {
                    continue;
                }
                return new Vec3(x, y, z);
            }
        }
        return null;
    }

    /** Projectiles not shot by a player pass through ghosts. */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Only projectiles whose owner is a player still hit ghosts. Mob-shot and ownerless
        // projectiles are cancelled.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof HauntingGhostEntity) || event.getProjectile().getOwner() instanceof Player) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The ghost is discarded with the state so it does not outlive its player's session.
        State state = STATES.remove(event.getEntity().getUUID());
        if (state != null && state.ghost != null) {
            state.ghost.discard();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static maps would otherwise carry state and entities into the next server started in
        // the same process.
        STATES.clear();
        MONSTER_GHOSTS.clear();
    }
}
