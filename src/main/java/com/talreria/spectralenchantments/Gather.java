package com.talreria.spectralenchantments;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Gather: drops from blocks broken and mobs killed with the enchanted tool go straight into the
 * wielder's inventory, and their experience is awarded at the player's position.
 * Whatever doesn't fit stays in the drop list.
 */
public final class Gather {
    private Gather() {
    }

    public static boolean has(Level level, ItemStack stack) {
        return ModEnchantments.has(level, ModEnchantments.GATHER, stack);
    }

    /** Block breaks: gather the drops and the block's experience. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockDrops(BlockDropsEvent event) {
        // Drops from a break already cancelled by a higher-priority handler are left alone.
        if (event.isCanceled()) return;
        // Only server players holding a Gather tool qualify.
        if (!(event.getBreaker() instanceof ServerPlayer player) || !has(event.getLevel(), event.getTool())) return;
        gather(player, event.getDrops());
        // Block breaks carry their XP on the event; mob deaths go through LivingExperienceDropEvent below.
        int xp = event.getDroppedExperience();
        // XP is zeroed only when it is actually given, so dead or fake players leave it to drop
        // normally.
        if (xp > 0 && canGather(player)) {
            event.setDroppedExperience(0);
            giveExperience(player, xp);
        }
    }

    /** Mob kills: gather the drops. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDrops(LivingDropsEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)
                || !has(player.level(), event.getSource().getWeaponItem())) return;
        gather(player, event.getDrops());
    }

    // ---- experience ----

    /** Killer captured at death time, consumed when the experience drop fires. */
    private static final Map<LivingEntity, ServerPlayer> KILLS =
        new WeakHashMap<>();

    /**
     * Entries are weak-keyed, so a mob whose experience event never fires doesn't keep its entry
     * alive.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player
                && has(player.level(), event.getSource().getWeaponItem())) {
            KILLS.put(event.getEntity(), player);
        }
    }

    /** Mob XP from a Gather kill is awarded at the killer instead of the death position. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        // Consume the kill record unconditionally so no entry is left behind.
        ServerPlayer killer = KILLS.remove(event.getEntity());
        int xp = event.getDroppedExperience();
        // The attacking player must be the recorded killer. XP credited to anyone else stays at
        // the death position.
        if (event.isCanceled() || xp <= 0
                || killer == null || event.getAttackingPlayer() != killer
                || !canGather(killer)) return;
        event.setDroppedExperience(0);
        giveExperience(killer, xp);
    }

    /** Fake players and dead players don't gather. */
    private static boolean canGather(ServerPlayer player) {
        // Used both for items and for XP, so a dead player's drops stay where they fell.
        return !(player instanceof FakePlayer) && player.isAlive();
    }

    /** Spawns the experience as orbs at the player's position. */
    private static void giveExperience(ServerPlayer player, int xp) {
        // The XP becomes orbs at the player rather than being added directly.
        ExperienceOrb.award(player.serverLevel(), player.position(), xp);
    }

    // ---- item routing ----

    /** Move whatever fits into the inventory, firing pickup events and stats; leftovers stay in the drop list. */
    private static void gather(ServerPlayer player, Collection<ItemEntity> drops) {
        if (!canGather(player)) return;
        boolean any = false;
        // Pickups denied by the pickup event are left alone.
        Iterator<ItemEntity> it = drops.iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            // Only FALSE denies; DEFAULT and TRUE both proceed.
            if (EventHooks.fireItemPickupPre(drop, player).canPickup() == TriState.FALSE) continue;
            ItemStack stack = drop.getItem();
            // Empty stacks are removed from the list.
            if (stack.isEmpty()) {
                it.remove();
                any = true;
                continue;
            }
            // Inventory.add shrinks the stack in place, so the count must be saved first. For
            // example, 64 offered with 40 fitting gives taken 40 and leaves 24.
            ItemStack before = stack.copy(); // snapshot of the pre-add count
            Item item = stack.getItem();
            player.getInventory().add(stack);
            int taken = before.getCount() - stack.getCount();
            // Nothing fit, so the drop stays unchanged and fires no events.
            if (taken <= 0) continue;
            any = true;
            // The post-pickup event gets the amount actually taken.
            EventHooks.fireItemPickupPost(drop, player, before.copyWithCount(taken));
            player.awardStat(Stats.ITEM_PICKED_UP.get(item), taken);
            // After a partial take, the drop keeps the remainder.
            if (stack.isEmpty()) it.remove();
            else drop.setItem(stack);
        }
        // One sound and one sync for the whole batch, and none if nothing moved.
        if (any) {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.2F,
                    ((player.getRandom().nextFloat() - player.getRandom().nextFloat()) * 0.7F + 1.0F) * 2.0F);
            // Pushes the inventory changes to the player's open menu.
            player.containerMenu.broadcastChanges();
        }
    }
}
