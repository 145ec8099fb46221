package com.talreria.spectralenchantments.curse;

import com.talreria.spectralenchantments.ModComponents;
import com.talreria.spectralenchantments.ModEffects;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Unit;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Revealing Curses in a player's inventory and keeping cursed items with a
 * player who has the Cursed effect.
 *
 * <p>While the player is cursed, an item carrying a Curse
 * <ul>
 *   <li>can only be placed into the player's own inventory ({@link #mayPlace});</li>
 *   <li>can't be tossed ({@link #onItemToss});</li>
 *   <li>can't be given to item frames, armour stands or allays
 *       ({@link #onEntityInteract}, {@link #onEntityInteractSpecific});</li>
 *   <li>can't be used on blocks in {@link #REFUSES_ITEMS}
 *       ({@link #onRightClickBlock});</li>
 *   <li>can't be stacked onto or with another item ({@link #onItemStackedOnOther}).</li>
 * </ul>
 *
 * <p>The reveal scan runs every tick but only looks at slots whose stack changed
 * since the last tick, compared against a per-player snapshot kept in a
 * WeakHashMap. Every {@value #FULL_SCAN_INTERVAL} ticks all slots are scanned.
 */
public final class Curses {
    private Curses() {
    }

    /** Blocks that can't be used while holding a locked Curse. */
    public static final TagKey<Block> REFUSES_ITEMS =
            TagKey.create(Registries.BLOCK, SpectralEnchantments.id("cursed/refuses_items"));

    // --- One-tick memory of the inventory, for incremental reveal scans -------

    /** Snapshot of a player's inventory as of the last scanned tick. Weak-keyed so players can be collected. */
    private static final Map<Player, ItemStack[]> SEEN = new WeakHashMap<>();

    /** Run a full rescan of the player's inventory every this many ticks. */
    private static final int FULL_SCAN_INTERVAL = 20;

    // --- Click-scoped player ---------------------------------------------------

    /** The player whose slot interaction is currently being processed. */
    private static final ThreadLocal<Player> CLICKING = new ThreadLocal<>();

    public static boolean hasCurse(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Only the ENCHANTMENTS component is read, so enchantments stored on a book are not
        // counted.
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            if (enchantment.is(EnchantmentTags.CURSE)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the stack's Curses have already been revealed. */
    public static boolean isRevealed(ItemStack stack) {
        return stack.has(ModComponents.CURSES_REVEALED.get());
    }

    /** A copy of the stack with every Curse removed. */
    public static ItemStack withoutCurses(ItemStack stack) {
        // The copy is changed, never the given stack.
        ItemStack copy = stack.copy();
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(
                copy.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        enchantments.removeIf(enchantment -> enchantment.is(EnchantmentTags.CURSE));
        copy.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
        return copy;
    }

    /** Players who can get cursed. Spectators and Creative players are not affected. */
    public static boolean isAffected(Player player) {
        return !player.isCreative() && !player.isSpectator();
    }

    /** Whether the player is affected and has the Cursed effect. */
    public static boolean isCursed(Player player) {
        return isAffected(player) && player.hasEffect(ModEffects.CURSED);
    }

    /** Whether the player is cursed and this item carries a Curse. */
    public static boolean isLocked(Player player, ItemStack stack) {
        return isCursed(player) && hasCurse(stack);
    }

    /**
     * May this stack be placed into this slot?
     *
     * <p>Slots of the player's own inventory always accept it; any other slot
     * refuses a locked Curse.
     */
    public static boolean mayPlace(Player player, Slot slot, ItemStack stack) {
        // Own inventory always open.
        if (slot.container instanceof Inventory inv && inv.player == player) {
            // Identity check: another player's inventory does not count as the player's own.
            return true;
        }
        return !isLocked(player, stack);
    }

    /** Tells the player that the cursed item is locked. */
    public static void refuse(Player player) {
        player.displayClientMessage(
                Component.translatable("message.spectral_enchantments.cursed.locked")
                        .withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    /** Set around slot-interaction handling; see {@link #clickingPlayer}. */
    public static void beginClick(Player player) {
        CLICKING.set(player);
    }

    public static void endClick() {
        // Must follow every beginClick on the same thread, or later calls to clickingPlayer there
        // return a stale player.
        CLICKING.remove();
    }

    /** The player whose inventory click is being processed right now, if any. */
    @Nullable
    public static Player clickingPlayer() {
        return CLICKING.get();
    }

    // === Revealing Curses =====================================================

    /**
     * Reveals Curses in the inventory of every real server player each tick.
     *
     * <p>{@link #isRevealed} keeps a stack from being counted twice.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Fake players are skipped, so they never get revealed stacks or the effect.
        if (event.getEntity() instanceof ServerPlayer player
                && !(player instanceof FakePlayer)) {
            reveal(player);
        }
    }

    /** Marks unrevealed cursed stacks as revealed and returns how many were revealed. */
    public static int reveal(ServerPlayer player) {
        if (!isAffected(player)) {
            return 0;
        }
        Inventory inventory = player.getInventory();
        ItemStack[] seen = SEEN.get(player);
        // A fresh array holds only nulls, which never equal a slot's stack, so every slot counts
        // as changed on the first scan or after the inventory size changes.
        if (seen == null || seen.length != inventory.getContainerSize()) {
            seen = new ItemStack[inventory.getContainerSize()];
            SEEN.put(player, seen);
        }
        // Periodically scan every slot, not only the changed ones.
        boolean checkAll = player.level().getGameTime() % FULL_SCAN_INTERVAL == 0;

        // Possession is applied after the scan.
        List<Integer> possessed = new ArrayList<>();
        // Counts possessed stacks too, so the return value can exceed the stacks that caused the
        // effect.
        int found = 0;
        boolean cursed = false;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Reference comparison: a stack changed in place keeps its reference and is missed
            // here until the next full scan.
            if (!checkAll && seen[slot] == stack) {
                continue; // unchanged since the last scan
            }
            // The reference is recorded even for stacks skipped below, so they are not rechecked
            // until they change or a full scan comes.
            seen[slot] = stack;
            if (stack.isEmpty() || isRevealed(stack) || !hasCurse(stack)) {
                continue;
            }
            // Armour only counts once it sits in an armour slot.
            if (!isArmor(player, stack) || isArmorSlot(inventory, slot)) {
                boolean possession = Possession.has(player.level(), stack);
                // On Peaceful, possessing stacks are left unrevealed.
                if (possession && player.level().getDifficulty() == Difficulty.PEACEFUL) {
                    // The slot is already recorded in the snapshot, so this stack is reconsidered
                    // only on full scans, where it is revealed once the difficulty is no longer
                    // Peaceful.
                    continue;
                }
                // Setting the component changes the stack in place and keeps its reference, so the
                // snapshot still matches it next tick.
                stack.set(ModComponents.CURSES_REVEALED.get(), Unit.INSTANCE);
                found++;
                if (possession) {
                    possessed.add(slot);
                } else {
                    cursed = true;
                }
            }
        }

        // Slots are handed to Possession only after every slot has been looked at.
        for (int slot : possessed) {
            Possession.possess(player, slot);
        }

        int ticks = SpectralConfig.CURSES.cursedTicks();
        // Only non-possessing reveals start the effect, and it is added once per tick however many
        // stacks were revealed. A config value of 0 or less turns off the effect, sound and
        // message.
        if (cursed && ticks > 0) {
            player.addEffect(new MobEffectInstance(ModEffects.CURSED, ticks, 0,
                    /*ambient*/ false, /*visible*/ true, /*showIcon*/ true));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.PLAYERS,
                    0.35f, 1.4f);
            player.displayClientMessage(
                    Component.translatable("message.spectral_enchantments.cursed.start")
                            .withStyle(ChatFormatting.DARK_PURPLE), true);
        }
        return found;
    }

    /** Whether the item belongs in a humanoid armour slot. */
    private static boolean isArmor(Player player, ItemStack stack) {
        return player.getEquipmentSlotForItem(stack).getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }

    /** Whether this inventory slot index is one of the armour slots. */
    private static boolean isArmorSlot(Inventory inventory, int slot) {
        // The armour slots follow the main items. With the usual 36 main and 4 armour slots,
        // indices 36 to 39 match.
        return slot >= inventory.items.size()
                && slot < inventory.items.size() + inventory.armor.size();
    }

    // === Grip denial ==========================================================

    /**
     * Puts a tossed locked Curse back into the inventory and cancels the toss;
     * if there is no room, the dropped item is left to the player with no
     * pickup delay.
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        Player player = event.getPlayer();
        ItemEntity entity = event.getEntity();
        ItemStack stack = entity.getItem();
        // Only the server puts the item back and refuses the toss.
        if (player.level().isClientSide || !isLocked(player, stack)) {
            return;
        }
        // Put it back before refusing.
        Inventory inventory = player.getInventory();
        // The inventory gets a copy, so the entity's own stack is not the one inserted.
        ItemStack back = stack.copy();
        // An empty selected slot takes the item back first.
        if (inventory.getSelected().isEmpty()) {
            inventory.setItem(inventory.selected, back);
        } else if (!inventory.add(back)) {
            // No room: let the item drop, targeted at the player, with no pickup delay.
            entity.setTarget(player.getUUID());
            // The toss is not cancelled here, so the item still drops.
            entity.setNoPickUpDelay();
            refuse(player);
            return;
        }
        // Cancelled only once the item is back in the inventory, so the toss never loses it.
        event.setCanceled(true);
        // Sends the restored slot to the client.
        player.containerMenu.broadcastChanges();
        refuse(player);
    }

    // === Snatch prevention ====================================================

    /** A locked Curse can't be handed to an item frame, armour stand or allay. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        refuseHandingOver(event, event.getEntity(), event.getHand(), event.getTarget());
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Armour stands take items through the position-specific interaction, so both events are
        // handled.
        refuseHandingOver(event, event.getEntity(), event.getHand(), event.getTarget());
    }

    private static void refuseHandingOver(PlayerInteractEvent event, Player player,
                                          InteractionHand hand, Entity target) {
        // Only these entities take an item from the player's hand.
        if (!(target instanceof ItemFrame || target instanceof ArmorStand
                || target instanceof Allay)) {
            return;
        }
        if (!isLocked(player, player.getItemInHand(hand))) {
            return;
        }
        ((ICancellableEvent) event).setCanceled(true);
        // The cancellation result is set on each subclass, so the event is checked by type.
        InteractionResult result = InteractionResult.FAIL;
        if (event instanceof PlayerInteractEvent.EntityInteract interact) {
            interact.setCancellationResult(result);
        } else if (event instanceof PlayerInteractEvent.EntityInteractSpecific interact) {
            interact.setCancellationResult(result);
        }
        // Cancelling runs on both sides, but the message is sent only from the server so it
        // appears once.
        if (!player.level().isClientSide) {
            refuse(player);
        }
    }

    /** Blocks in {@link #REFUSES_ITEMS} can't be used with a locked Curse in hand. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (!isLocked(player, event.getItemStack())) {
            return;
        }
        // The block is looked up only for locked stacks.
        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!state.is(REFUSES_ITEMS)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        if (!player.level().isClientSide) {
            refuse(player);
        }
    }

    /** Stacking a locked Curse onto another item, or another item onto it, is cancelled. */
    @SubscribeEvent
    public static void onItemStackedOnOther(ItemStackedOnOtherEvent event) {
        Player player = event.getPlayer();
        // Either side being a locked Curse is enough to cancel.
        if (isLocked(player, event.getCarriedItem()) || isLocked(player, event.getStackedOnItem())) {
            event.setCanceled(true);
        }
    }

    /** The item's Curse enchantments with their levels. */
    public static List<Object2IntMap.Entry<Holder<Enchantment>>> curses(ItemStack stack) {
        // Empty when the item has no Curse.
        List<Object2IntMap.Entry<Holder<Enchantment>>> curses = new ArrayList<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry :
                stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet()) {
            if (entry.getKey().is(EnchantmentTags.CURSE)) {
                curses.add(entry);
            }
        }
        return curses;
    }
}
