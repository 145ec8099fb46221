package com.talreria.spectralenchantments.doppelganger;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Everything behind Doppelganger: summoning a ghost for its owner, luring mobs onto it, and
 * handing fights back to the owner when they strike.
 */
public final class Doppelganger {

    /** Applied to a mob the owner hit while it was chasing the ghost; such mobs are no longer lured. */
    public static final String IMMUNE_TAG = "spectral_enchantments.doppelganger_immune";

    /**
     * Per-player state keyed by UUID. Entries are created in update, removed on logout, and all
     * dropped when the server stops.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private Doppelganger() {
    }

    /** Per-player bookkeeping, created the first time a player sneaks. */
    private static final class State {
        @Nullable
        DoppelgangerEntity ghost;
        boolean sneaking;
        /**
         * Set on the tick sneaking starts and cleared on release or when consumed. Each summon
         * therefore needs a fresh sneak press, not a held one.
         */
        boolean pending;
        /** Game time of the last summon, or negative when the cooldown is not running. */
        long lastSpawn = -1;

        void clearGhost() {
            if (ghost != null) {
                ghost.discard();
                ghost = null;
            }
        }
    }

    // --- Queries --------------------------------------------------------------------

    /** True when the enchantment is on the worn chest armor. */
    public static boolean has(LivingEntity entity) {
        return ModEnchantments.has(entity.level(), ModEnchantments.DOPPELGANGER,
                entity.getItemBySlot(EquipmentSlot.CHEST));
    }

    public static boolean isImmune(Entity entity) {
        return entity.getTags().contains(IMMUNE_TAG);
    }

    /**
     * Returns the player's live ghost, or {@code null}. A ghost that has started fading no longer
     * counts.
     */
    @Nullable
    public static DoppelgangerEntity ghostOf(Player player) {
        DoppelgangerEntity ghost = anyGhostOf(player);
        return ghost == null || ghost.isFading() ? null : ghost;
    }

    /** The player's ghost even once it has begun fading - for mobs that were already fighting it. */
    @Nullable
    private static DoppelgangerEntity anyGhostOf(Player player) {
        State state = STATES.get(player.getUUID());
        return state == null || state.ghost == null || state.ghost.isRemoved() ? null : state.ghost;
    }

    // --- Summoning ------------------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide || event.getEntity() instanceof FakePlayer) {
            return;
        }

        update(event.getEntity());
    }

    /**
     * Advances one player's doppelganger: the sneak hold, dismissal, and the summon that lands
     * once the player is on the ground after starting to sneak.
     */
    public static void update(Player player) {
        // A dead or spectating player counts as not sneaking, so their ghost fades.
        boolean sneaking = player.isShiftKeyDown() && player.isAlive() && !player.isSpectator();
        State state = STATES.get(player.getUUID());
        // No entry is made until the player's first sneak, so players who never sneak cost
        // nothing.
        if (state == null) {
            if (!sneaking) {
                return;
            }
            state = new State();
            STATES.put(player.getUUID(), state);
        }

        // A summon is queued on sneak press and dropped on release; it fires once on the ground.
        if (sneaking && !state.sneaking) {
            state.pending = true;
        } else if (!sneaking) {
            state.pending = false;
        }
        state.sneaking = sneaking;

        // Dismissal by deliberate release, or by losing the chestplate or the enchantment.
        if (state.ghost != null) {
            // A ghost discarded by its own tick is forgotten here, so it is not asked to fade.
            if (state.ghost.isRemoved()) {
                state.ghost = null;
            } else if (!sneaking || !has(player)) {
                state.ghost.fadeOut();
            }
        }

        // A pending summon survives while airborne. Sneaking mid-jump summons on landing if sneak
        // is still held.
        if (!state.pending || !player.onGround()) {
            return;
        }
        // Cleared before the enchantment and cooldown checks, so a refused summon waits for the
        // next press.
        state.pending = false;

        if (!has(player) || !(player.level() instanceof ServerLevel level)) {
            return;
        }

        long now = level.getGameTime();
        // A negative lastSpawn means the first summon is never blocked. With a cooldown of 100 and
        // a summon at tick 1000, a press at 1099 is refused and one at 1100 goes through.
        if (state.lastSpawn >= 0 && now - state.lastSpawn < SpectralConfig.DOPPELGANGER.cooldownTicks()) {
            return;
        }

        // Any earlier ghost, even one still fading, is discarded at once, so a player has at most
        // one ghost.
        state.clearGhost();

        DoppelgangerEntity ghost = DoppelgangerEntity.create(player);
        // If the level refuses the entity, no ghost is recorded and the cooldown does not start.
        if (level.addFreshEntity(ghost)) {
            state.ghost = ghost;
            state.lastSpawn = now;
            lure(level, ghost, player);
        }
    }

    /** Every nearby, non-immune mob stops chasing the player in favour of the ghost. */
    private static void lure(ServerLevel level, DoppelgangerEntity ghost, Player owner) {
        double radius = SpectralConfig.DOPPELGANGER.lureRadius();
        AABB area = ghost.getBoundingBox().inflate(radius);
        // The box only narrows the search; the squared-distance test makes the area a sphere. With
        // radius 8, mobs up to 8 blocks from the ghost's position qualify, compared as at most 64.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area,
                mob -> mob.distanceToSqr(ghost) <= radius * radius && !isImmune(mob))) {
            // Only mobs already after the owner are redirected. Goal-based and brain-based mobs
            // keep their target in different places, so both are checked.
            if (mob.getTarget() == owner) {
                mob.setTarget(ghost);
            }

            Brain<?> brain = mob.getBrain();
            if (brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                    && brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) == owner) {
                brain.setMemory(MemoryModuleType.ATTACK_TARGET, ghost);
            }
        }
    }

    // --- Behaviour ------------------------------------------------------------------

    /**
     * Mobs that pick the owner as a new target while near the owner's live ghost target the ghost
     * instead.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewAboutToBeSetTarget() instanceof Player owner)
                || event.getEntity().level().isClientSide
                || isImmune(event.getEntity())) {
            return;
        }

        DoppelgangerEntity ghost = ghostOf(owner);
        double radius = SpectralConfig.DOPPELGANGER.lureRadius();
        // ghostOf skips fading ghosts, so a ghost being dismissed stops drawing new targets. The
        // level check keeps positions from another dimension out of the distance test.
        if (ghost != null && ghost.level() == event.getEntity().level()
                && event.getEntity().distanceToSqr(ghost) <= radius * radius) {
            event.setNewAboutToBeSetTarget(ghost);
        }
    }

    /**
     * When the owner hits a mob that is chasing their ghost, the mob turns on the owner and is
     * never lured again.
     */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || !(event.getSource().getEntity() instanceof Player owner)
                || mob.level().isClientSide) {
            return;
        }

        // anyGhostOf is used so a mob still fighting a fading ghost can be handed back too.
        DoppelgangerEntity ghost = anyGhostOf(owner);
        if (ghost == null) {
            return;
        }

        Brain<?> brain = mob.getBrain();
        boolean goalTarget = mob.getTarget() == ghost;
        boolean brainTarget = brain.hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                && brain.getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) == ghost;
        if (!goalTarget && !brainTarget) {
            return;
        }

        // Both goal-based and brain-based targeting are moved back to the owner.
        mob.addTag(IMMUNE_TAG);

        // The immune tag is set before retargeting. If that retarget reaches onChangeTarget, the
        // mob is not sent back to the ghost.
        if (goalTarget) {
            mob.setTarget(owner);
        }
        if (brainTarget) {
            brain.setMemory(MemoryModuleType.ATTACK_TARGET, owner);
        }
    }

    /** Projectiles shot by players pass through doppelgangers. */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        Projectile projectile = event.getProjectile();
        // Only player-owned projectiles pass through; projectiles from anything else still stop on
        // the ghost.
        if (event.getRayTraceResult() instanceof EntityHitResult hit
                && hit.getEntity() instanceof DoppelgangerEntity
                && projectile.getOwner() instanceof Player) {
            event.setCanceled(true);
        }
    }

    // --- Cleanup --------------------------------------------------------------------

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out discards the ghost at once rather than leaving it for its own owner checks.
        State state = STATES.remove(event.getEntity().getUUID());
        if (state != null) {
            state.clearGhost();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Ghosts are never saved, so nothing in these states is needed after the server stops.
        STATES.clear();
    }
}
