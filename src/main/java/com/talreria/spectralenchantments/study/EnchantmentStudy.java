/*
 * Runs two timed lectern rituals that are driven by held right-clicks. Studying turns an
 * enchantment on the main-hand item, with a catalyst in the offhand, into an enchanted book.
 * Copying does the same from an enchanted book. A right-click on a lectern holding a blank
 * writable book checks the attempt, rolls the result from a per-player seed and opens a Session;
 * repeated clicks keep it alive, and the server tick drops sessions that stop being held and
 * finishes those whose duration has passed. Finishing charges items and experience, empties the
 * lectern, floats the new book up and records a Spent entry. Three static maps carry this state
 * between events and are emptied when the server stops.
 */
package com.talreria.spectralenchantments.study;

import com.talreria.spectralenchantments.ModAttachments;
import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.curse.Curses;
import com.talreria.spectralenchantments.network.StudyPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * The study ritual, in both variants. Studying reads an enchantment off the held gear and writes a book; copying
 * reads an enchantment off a book and writes another book.
 *
 * <p>The finished book floats up from the lectern without gravity until {@link #FLOAT_TICKS} have passed, then
 * falls normally.</p>
 *
 * <p>Each tick the server checks that every ritual in progress is still valid, and tells tracking players when one
 * starts or ends.</p>
 */
public final class EnchantmentStudy
{
    /** Offhand items that allow studying; one is used up per book. */
    public static final TagKey<Item> CATALYST = TagKey.create(Registries.ITEM, SpectralEnchantments.id("study/catalyst"));
    /**
     * Enchantments in this tag are never written by studying; isForbidden checks it only in that
     * mode.
     */
    public static final TagKey<Enchantment> UNSTUDYABLE = TagKey.create(Registries.ENCHANTMENT, SpectralEnchantments.id("study/unstudyable"));
    /**
     * The copying counterpart of UNSTUDYABLE, checked by isForbidden only when copying.
     */
    public static final TagKey<Enchantment> UNCOPYABLE = TagKey.create(Registries.ENCHANTMENT, SpectralEnchantments.id("study/uncopyable"));
    /** Everything the random curse page may be drawn from. */
    public static final TagKey<Enchantment> CURSES = TagKey.create(Registries.ENCHANTMENT, SpectralEnchantments.id("study/curses"));

    /** How many ticks after the last right-click the lectern still counts as held. */
    static final int HOLD_TIMEOUT_TICKS = 10;

    /** How long a finished book floats without gravity before it drops. */
    static final int FLOAT_TICKS = 40;
    /** Initial upward speed of a finished book. */
    private static final double FLOAT_SPEED = 0.09;

    /**
     * Colour of the dust that effects sends at the player's hands when a ritual finishes.
     */
    private static final Vector3f PURPLE = new Vector3f(0.69F, 0.30F, 1.0F);

    /** Rituals in progress, by player. */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /** Finished rituals, kept while the right-click is still held. */
    private static final Map<UUID, Spent> SPENT = new HashMap<>();

    /** Books floating above a lectern until they drop. */
    private static final Map<ItemEntity, Floating> FLOATING = new HashMap<>();

    /** A finished book in the air; a cursed one trails blood particles. */
    private record Floating(int dropTick, boolean cursed)
    {
    }

    /**
     * Dark red dust shared by the burst in floatUp and the trail drawn each tick behind a cursed
     * book.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.55F, 0.0F, 0.02F), 1.3F);
    private static final BlockParticleOption BLOOD_DRIP = new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.NETHER_WART_BLOCK.defaultBlockState());

    /**
     * Only static members are used, so no instance is ever made.
     */
    private EnchantmentStudy()
    {
    }

    /**
     * Which of the two rituals the seeker is about to attempt, if any, judged only by what is held in each hand.
     */
    @Nullable
    public static StudyMode attempted(final Player player)
    {
        // The enchanted book check comes first, so an enchanted book in the main hand means
        // copying even when a catalyst is in the offhand.
        final ItemStack main = player.getMainHandItem();

        if (main.is(Items.ENCHANTED_BOOK))
            return StudyMode.COPYING;

        // Studying needs something in the main hand to read and a catalyst-tagged item in the
        // offhand.
        if (!main.isEmpty() && player.getOffhandItem().is(CATALYST))
            return StudyMode.STUDYING;

        return null;
    }

    public static boolean isLecternWithBook(final BlockState state)
    {
        // The HAS_BOOK property is read only after the block is known to be a lectern, since other
        // blocks lack it.
        return state.getBlock() instanceof LecternBlock && state.getValue(LecternBlock.HAS_BOOK);
    }

    @SubscribeEvent
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event)
    {
        // The event fires once per hand; handling only the main hand keeps one click from being
        // processed twice.
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;

        // Sessions live on the server only, so client-side events are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        final BlockPos pos = event.getPos();
        final UUID id = player.getUUID();
        final int now = player.server.getTickCount();

        final Session session = SESSIONS.get(id);

        if (session != null)
        {
            // Holding right-click repeats this event every few ticks, and each repeat on the same
            // lectern refreshes lastHeld, which keeps stillGoing from timing the ritual out.
            if (session.lectern.equals(pos))
            {
                session.lastHeld = now;
                claim(event);
                return;
            }

            // Clicking any other block abandons the current ritual, and tracking clients are told
            // to stop.
            SESSIONS.remove(id);
            send(session, StudyPayload.Kind.STOP, Optional.empty());
        }

        // Right-clicks still held on the lectern of a finished ritual are swallowed, so they neither start another
        // ritual nor reach the lectern.
        final Spent spent = SPENT.remove(id);

        // The entry was removed above and is put back with the current tick, so a click held
        // without pause keeps being swallowed; a gap longer than HOLD_TIMEOUT_TICKS lets a new
        // ritual start.
        if (spent != null && spent.lectern.equals(pos) && now - spent.lastHeld <= HOLD_TIMEOUT_TICKS)
        {
            SPENT.put(id, new Spent(spent.lectern, now));
            claim(event);
            return;
        }

        final Level level = event.getLevel();
        final StudyMode mode = attempted(player);

        // Any failure here returns without claiming the event, so vanilla lectern handling still
        // runs.
        if (mode == null || player.isSpectator() || !isLecternWithBook(level.getBlockState(pos)) || !level.mayInteract(player, pos))
            return;

        if (!(level.getBlockEntity(pos) instanceof LecternBlockEntity lectern))
            return;

        final ItemStack book = lectern.getBook();
        final ItemStack held = player.getMainHandItem();

        final boolean enabled = mode == StudyMode.STUDYING ? SpectralConfig.STUDY.studyingEnabled() : SpectralConfig.STUDY.copyingEnabled();

        // Only from here on is the click claimed, so a lectern with a written book or a disabled
        // mode behaves as usual.
        if (!enabled || !book.is(Items.WRITABLE_BOOK))
            return;

        claim(event);

        if (!isBlank(book))
        {
            refuse(player, Component.translatable("message.spectral_enchantments." + mode.getSerializedName() + ".not_blank"));
            return;
        }

        final ItemEnchantments enchantments;

        if (mode == StudyMode.STUDYING)
        {
            // A locked item cannot be studied; copying skips this check because it reads a book's
            // stored enchantments instead.
            if (Curses.isLocked(player, held))
            {
                Curses.refuse(player);
                return;
            }

            enchantments = held.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        }
        else
        {
            enchantments = held.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        }

        if (enchantments.isEmpty())
        {
            refuse(player, Component.translatable("message.spectral_enchantments." + mode.getSerializedName() + ".nothing"));
            return;
        }

        final List<Holder<Enchantment>> allowed = new ArrayList<>();
        final List<Holder<Enchantment>> forbidden = new ArrayList<>();

        for (final Holder<Enchantment> enchantment : enchantments.keySet())
            (isForbidden(enchantment, mode) ? forbidden : allowed).add(enchantment);

        // Name what was refused, so the seeker knows which page will not be written rather than guessing.
        if (allowed.isEmpty())
        {
            refuse(player, forbiddenMessage(mode, sorted(forbidden)));
            return;
        }

        // The player's own session has been removed or has returned by now, so a match here is
        // another player's ritual on the same lectern in the same level.
        for (final Session other : SESSIONS.values())
        {
            if (other.lectern.equals(pos) && other.level == level)
            {
                refuse(player, Component.translatable("message.spectral_enchantments.study.busy"));
                return;
            }
        }

        final double curseChance = mode == StudyMode.STUDYING
            ? SpectralConfig.STUDY.studyingCurseChance(player.experienceLevel)
            : SpectralConfig.STUDY.copyingCurseChance(player.experienceLevel);
        // The roll happens now, before any time passes, so the target sent to clients at start is
        // the one written at the end unless a curse replaces it.
        final Roll roll = roll(seed(player), mode, allowed, curses(level), curseChance);
        // Creative players pay nothing; otherwise the base cost for the mode is scaled for
        // treasure targets by xpCost.
        final int cost = player.getAbilities().instabuild ? 0 : xpCost(roll.target(),
            mode == StudyMode.STUDYING ? SpectralConfig.STUDY.studyingXpCost() : SpectralConfig.STUDY.copyingXpCost(),
            SpectralConfig.STUDY.treasureMultiplier());

        if (totalExperience(player) < cost)
        {
            refuse(player, Component.translatable("message.spectral_enchantments." + mode.getSerializedName() + ".not_enough_xp", cost));
            return;
        }

        final int duration = mode == StudyMode.STUDYING ? SpectralConfig.STUDY.studyingDurationTicks() : SpectralConfig.STUDY.copyingDurationTicks();
        // Session copies the held item and the book so later changes to the live stacks can be
        // detected.
        final Session started = new Session(player, mode, pos, held, book, roll, cost, now, duration);
        SESSIONS.put(id, started);

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
            StudyPayload.start(player.getId(), mode, started.lectern, duration, roll.target()));
    }

    /** Cancels the player's ritual, if any. The book is not written; the wares are not spent. */
    public static void release(final ServerPlayer player)
    {
        // Only the player's own session is removed, and only if there is one.
        final Session session = SESSIONS.remove(player.getUUID());

        if (session != null)
            send(session, StudyPayload.Kind.STOP, Optional.empty());
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event)
    {
        if (!FLOATING.isEmpty())
        {
            // Each floating book is checked every tick: removed entities are dropped from the map,
            // books past their drop tick regain gravity, and cursed books still in the air get a
            // blood trail.
            final int now = event.getServer().getTickCount();

            FLOATING.entrySet().removeIf(entry ->
            {
                final ItemEntity item = entry.getKey();

                if (item.isRemoved())
                    return true;

                if (now >= entry.getValue().dropTick())
                {
                    item.setNoGravity(false);
                    return true;
                }

                if (entry.getValue().cursed() && item.level() instanceof ServerLevel level)
                {
                    level.sendParticles(BLOOD, item.getX(), item.getY() + 0.2, item.getZ(), 3, 0.15, 0.1, 0.15, 0.0);
                    level.sendParticles(BLOOD_DRIP, item.getX(), item.getY(), item.getZ(), 2, 0.12, 0.05, 0.12, 0.0);
                }

                return false;
            });
        }

        if (!SPENT.isEmpty())
        {
            final int now = event.getServer().getTickCount();
            // Spent entries last only until the hold has lapsed, matching the window checked in
            // onRightClickBlock.
            SPENT.values().removeIf(spent -> now - spent.lastHeld > HOLD_TIMEOUT_TICKS);
        }

        if (SESSIONS.isEmpty())
            return;

        final int now = event.getServer().getTickCount();
        final List<Session> finished = new ArrayList<>();

        // An explicit iterator lets sessions be removed while walking SESSIONS.
        for (final Iterator<Session> iterator = SESSIONS.values().iterator(); iterator.hasNext();)
        {
            final Session session = iterator.next();

            // A session that fails its checks ends with a STOP even when its duration has also run
            // out.
            if (!stillGoing(session, now))
            {
                iterator.remove();
                send(session, StudyPayload.Kind.STOP, Optional.empty());
            }
            else if (now - session.startTick >= session.duration)
            {
                iterator.remove();
                finished.add(session);
            }
        }

        // Finishing runs after the loop, so each finished session is already out of SESSIONS when
        // its items are taken and its book is made.
        for (final Session session : finished)
            finish(session, now);
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event)
    {
        SESSIONS.clear();
        SPENT.clear();
        FLOATING.clear();
    }

    private static boolean stillGoing(final Session session, final int now)
    {
        final ServerPlayer player = session.player;

        // canInteractWithBlock with a margin of 1.0 lets the player drift one block beyond reach
        // before the ritual breaks.
        if (player.isRemoved() || !player.isAlive() || player.isSpectator()
            || player.level() != session.level
            || now - session.lastHeld > HOLD_TIMEOUT_TICKS
            || !session.level.isLoaded(session.lectern)
            || !player.canInteractWithBlock(session.lectern, 1.0))
        {
            return false;
        }

        // The lectern's book and the held item must still match what the ritual started with.
        if (!(session.level.getBlockEntity(session.lectern) instanceof LecternBlockEntity lectern)
            || !ItemStack.isSameItemSameComponents(lectern.getBook(), session.book)
            || !ItemStack.isSameItemSameComponents(player.getMainHandItem(), session.held))
        {
            return false;
        }

        // Copying needs no catalyst, so only studying checks the offhand again.
        return session.mode != StudyMode.STUDYING || player.getOffhandItem().is(CATALYST);
    }

    private static void finish(final Session session, final int now)
    {
        final ServerPlayer player = session.player;

        // Experience may have been spent since the ritual started, so the cost is checked again when it is owed.
        if (totalExperience(player) < session.xpCost)
        {
            // The session is already out of SESSIONS, so failing here only ends the effect on
            // clients; no items or experience are taken.
            send(session, StudyPayload.Kind.STOP, Optional.empty());
            refuse(player, Component.translatable("message.spectral_enchantments." + session.mode.getSerializedName() + ".not_enough_xp", session.xpCost));
            return;
        }

        if (session.mode == StudyMode.STUDYING)
        {
            // The studied item and the catalyst are used up.
            player.getMainHandItem().shrink(1);
            // One catalyst is used per book, even if the offhand holds a stack.
            player.getOffhandItem().shrink(1);
        }

        final ServerLevel level = session.level;
        ((LecternBlockEntity) level.getBlockEntity(session.lectern)).clearContent();
        // Passing false updates the block state to show the lectern without a book.
        LecternBlock.resetBookState(player, level, session.lectern, level.getBlockState(session.lectern), false);

        final boolean cursed = session.roll.curse().isPresent();

        // The page always carries the written enchantment at level 1, whatever level the source
        // had.
        floatUp(level, session.lectern, EnchantedBookItem.createForEnchantment(new EnchantmentInstance(session.roll.written(), 1)), cursed);

        if (cursed)
            backlash(player, session.lectern);

        // Experience is taken by giving a negative amount, which may also lower the player's
        // level.
        if (session.xpCost > 0)
            player.giveExperiencePoints(-session.xpCost);

        // A fresh seed makes the next ritual roll differently; without it, the same pool and mode
        // would give the same target every time.
        player.setData(ModAttachments.STUDY_SEED, newSeed(player.getRandom()));

        effects(session);

        // Recording Spent stops the click that is still held from reaching the now empty lectern
        // or starting a new ritual.
        SPENT.put(player.getUUID(), new Spent(session.lectern, now));

        send(session, session.roll.curse().isPresent() ? StudyPayload.Kind.CURSED : StudyPayload.Kind.SUCCESS,
            Optional.of(session.roll.written()));
    }

    private static void floatUp(final ServerLevel level, final BlockPos lectern, final ItemStack book, final boolean cursed)
    {
        // The book appears at the top centre of the lectern moving straight up at FLOAT_SPEED.
        final ItemEntity item = new ItemEntity(level, lectern.getX() + 0.5, lectern.getY() + 1.0, lectern.getZ() + 0.5, book, 0.0, FLOAT_SPEED, 0.0);
        item.setNoGravity(true);
        // The pickup delay matches the float time, so the book cannot be grabbed until it starts
        // to fall.
        item.setPickUpDelay(FLOAT_TICKS);
        level.addFreshEntity(item);
        // The drop tick is absolute, counted from the server tick at which the book appears.
        FLOATING.put(item, new Floating(level.getServer().getTickCount() + FLOAT_TICKS, cursed));

        if (cursed)
        {
            // A burst of blood marks a cursed book as it appears.
            level.sendParticles(BLOOD, item.getX(), item.getY(), item.getZ(), 40, 0.35, 0.3, 0.35, 0.0);
            level.sendParticles(BLOOD_DRIP, item.getX(), item.getY() + 0.6, item.getZ(), 30, 0.5, 0.5, 0.5, 0.0);
        }
    }

    /** Hurts the player slightly and knocks them back from the lectern. */
    private static void backlash(final ServerPlayer player, final BlockPos lectern)
    {
        // One point of magic damage.
        player.hurt(player.damageSources().magic(), 1.0F);

        // The horizontal vector runs from the player to the lectern centre.
        double dx = lectern.getX() + 0.5 - player.getX();
        double dz = lectern.getZ() + 0.5 - player.getZ();

        // Below about 0.01 blocks the vector is too short to give a direction, so the look
        // direction stands in for it.
        if (dx * dx + dz * dz < 1.0E-4)
        {
            dx = -player.getLookAngle().x;
            dz = -player.getLookAngle().z;
        }

        player.knockback(0.5, dx, dz);
        // Sends the new velocity to the client.
        player.hurtMarked = true;
    }

    private static void effects(final Session session)
    {
        final ServerPlayer player = session.player;
        final ServerLevel level = session.level;

        // A point 0.6 blocks ahead of the eyes and 0.45 below marks roughly where the hands are.
        final Vec3 hands = player.getEyePosition().add(player.getLookAngle().scale(0.6)).add(0.0, -0.45, 0.0);
        level.sendParticles(new DustParticleOptions(PURPLE, 1.2F), hands.x, hands.y, hands.z, 24, 0.18, 0.18, 0.18, 0.02);
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, hands.x, hands.y, hands.z, 16, 0.15, 0.15, 0.15, 0.04);

        final Vec3 book = Vec3.atCenterOf(session.lectern).add(0.0, 0.6, 0.0);
        level.sendParticles(ParticleTypes.ENCHANT, book.x, book.y, book.z, 30, 0.3, 0.2, 0.3, 0.6);

        // The hand sound differs by mode; passing a null player lets everyone nearby hear it,
        // including the player.
        if (session.mode == StudyMode.STUDYING)
            level.playSound(null, hands.x, hands.y, hands.z, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.0F, 1.2F);
        else
            level.playSound(null, hands.x, hands.y, hands.z, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);

        level.playSound(null, book.x, book.y, book.z, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);

        if (session.roll.curse().isPresent())
            level.playSound(null, book.x, book.y, book.z, SoundEvents.SOUL_ESCAPE, SoundSource.BLOCKS, 1.0F, 0.6F);
    }

    /** Disabled enchantments, and those tagged off for this mode. */
    public static boolean isForbidden(final Holder<Enchantment> enchantment, final StudyMode mode)
    {
        // An enchantment is forbidden if it is disabled globally or carries the tag for the
        // current mode; anything outside both tags is allowed.
        return enchantment.is(ModEnchantments.DISABLED)
            || enchantment.is(mode == StudyMode.STUDYING ? UNSTUDYABLE : UNCOPYABLE);
    }

    /**
     * Picks the enchantment to write, and possibly a curse, deterministically from the player's seed, the mode and
     * the allowed pool.
     *
     * @param curseChance  the chance that a curse is written instead of the target
     */
    public static Roll roll(final int seed, final StudyMode mode, final List<Holder<Enchantment>> allowed,
                            final List<Holder<Enchantment>> curses, final double curseChance)
    {
        // Sorting by registry name makes the hash and the pick independent of the order the item
        // lists its enchantments.
        final List<Holder<Enchantment>> pool = sorted(allowed);

        // The hash starts from the mode's ordinal, so studying and copying the same pool roll
        // differently for the same seed.
        long hash = mode.ordinal();

        for (final Holder<Enchantment> enchantment : pool)
            hash = hash * 31L + name(enchantment).hashCode();

        // The seed fills the high 32 bits and the pool hash is XORed in, so the same seed, mode
        // and pool always give the same roll.
        final RandomSource random = RandomSource.create(((long) seed << 32) ^ hash);
        final Holder<Enchantment> target = pool.get(random.nextInt(pool.size()));
        Optional<Holder<Enchantment>> curse = Optional.empty();

        // The target is drawn first, so the curse chance does not change it.
        if (!curses.isEmpty() && random.nextDouble() < curseChance)
        {
            final List<Holder<Enchantment>> inflicted = sorted(curses);
            // The curses are sorted too, so which curse is drawn depends only on the seed and the
            // pool.
            curse = Optional.of(inflicted.get(random.nextInt(inflicted.size())));
        }

        return new Roll(target, curse);
    }

    /** The chance of being cursed, eased down from {@code max} at experience level 0 to {@code min} at {@code atLevel}. */
    public static double curseChance(final int experienceLevel, final double max, final double min, final int atLevel)
    {
        // The level is turned into a fraction of atLevel and clamped; for example, max 0.5, min
        // 0.1 and atLevel 30 give 0.3 at level 15 and 0.1 at level 30 or more. An atLevel of 0 is
        // treated as 1.
        return Mth.clampedLerp(max, min, (double) experienceLevel / Math.max(1, atLevel));
    }

    /** What the working costs, in experience points; treasure enchantments other than curses cost more. */
    public static int xpCost(final Holder<Enchantment> target, final int cost, final double treasureMultiplier)
    {
        // Curses are often also tagged treasure; they are excluded here so drawing one as the
        // target does not raise the price.
        final boolean treasure = target.is(EnchantmentTags.TREASURE) && !target.is(EnchantmentTags.CURSE);

        // The scaled cost is rounded to the nearest point; a base of 10 with a multiplier of 1.5
        // costs 15.
        return treasure ? (int) Math.round(cost * treasureMultiplier) : cost;
    }

    /** The total experience points the seeker holds, from the level and the progress toward the next. */
    public static long totalExperience(final Player player)
    {
        final double level = player.experienceLevel;
        final double points;

        // The points needed to reach the current level follow three quadratics; level 10 gives 100
        // + 60 = 160, and level 20 gives 1000 - 810 + 360 = 550.
        if (level <= 16.0)
            points = level * level + 6.0 * level;
        else if (level <= 31.0)
            points = 2.5 * level * level - 40.5 * level + 360.0;
        else
            points = 4.5 * level * level - 162.5 * level + 2220.0;

        // Progress is a fraction of the points needed for the next level, so it is scaled to
        // points and rounded before being added.
        return Math.round(points) + Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
    }

    public static boolean isBlank(final ItemStack book)
    {
        final WritableBookContent content = book.get(DataComponents.WRITABLE_BOOK_CONTENT);

        // A book with no content component, or whose pages all have empty raw text, counts as
        // blank.
        return content == null || content.pages().stream().allMatch(page -> page.raw().isEmpty());
    }

    /**
     * What to say when every enchantment in the working was forbidden, naming them.
     */
    public static Component forbiddenMessage(final StudyMode mode, final List<Holder<Enchantment>> forbidden)
    {
        final String key = "message.spectral_enchantments." + mode.getSerializedName() + ".forbidden";
        final List<Component> names = forbidden.stream().map(enchantment -> enchantment.value().description()).toList();

        // The caller only gets here with at least one forbidden enchantment, so the list is never
        // empty.
        if (names.size() == 1)
        {
            return Component.translatable(key + ".one", names.get(0));
        }

        // All but the last name are joined with commas and the last is passed separately; for A, B
        // and C the arguments are "A, B" and "C".
        return Component.translatable(key + ".many", ComponentUtils.formatList(names.subList(0, names.size() - 1), Component.literal(", ")), names.get(names.size() - 1));
    }

    public static List<Holder<Enchantment>> curses(final Level level)
    {
        final List<Holder<Enchantment>> curses = new ArrayList<>();

        // An empty or missing tag simply yields no curses, which makes roll skip the curse draw.
        for (final Holder<Enchantment> curse : level.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getTagOrEmpty(CURSES))
        {
            if (!curse.is(ModEnchantments.DISABLED))
                curses.add(curse);
        }

        return curses;
    }

    private static int seed(final ServerPlayer player)
    {
        int seed = player.getData(ModAttachments.STUDY_SEED);

        // Zero marks a player who has not been given a seed yet, so one is made and stored on
        // first use.
        if (seed == 0)
        {
            seed = newSeed(player.getRandom());
            player.setData(ModAttachments.STUDY_SEED, seed);
        }

        return seed;
    }

    private static int newSeed(final RandomSource random)
    {
        // Never zero, so zero stays a reliable "not rolled for yet".
        return random.nextInt() | 1;
    }

    private static List<Holder<Enchantment>> sorted(final List<Holder<Enchantment>> enchantments)
    {
        final List<Holder<Enchantment>> sorted = new ArrayList<>(enchantments);
        // Holders without a registry key sort as the empty string, ahead of all named ones.
        sorted.sort(Comparator.comparing(EnchantmentStudy::name));

        return sorted;
    }

    private static String name(final Holder<Enchantment> enchantment)
    {
        return enchantment.unwrapKey().map(key -> key.location().toString()).orElse("");
    }

    private static void claim(final PlayerInteractEvent.RightClickBlock event)
    {
        // Cancelling with CONSUME keeps the lectern from opening and keeps the click from reaching
        // the held item.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }

    private static void refuse(final Player player, final Component message)
    {
        // Shown in the action bar rather than chat, in dark purple.
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.DARK_PURPLE), true);
    }

    private static void send(final Session session, final StudyPayload.Kind kind, final Optional<Holder<Enchantment>> written)
    {
        // The end payload goes to the player and everyone tracking them, carrying the written
        // enchantment only on success or curse.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(session.player,
            StudyPayload.end(session.player.getId(), kind, session.mode, session.lectern, written));
    }

    /**
     * The target is always drawn; curse is present only when the curse chance hit.
     */
    public record Roll(Holder<Enchantment> target, Optional<Holder<Enchantment>> curse)
    {
        /** What goes on the page: the curse if one was drawn, the target if not. */
        public Holder<Enchantment> written()
        {
            return curse.orElse(target);
        }
    }

    /**
     * One ritual in progress, holding what it started with so stillGoing can compare and finish
     * can act.
     */
    private static final class Session
    {
        final ServerPlayer player;
        final ServerLevel level;
        final StudyMode mode;
        final BlockPos lectern;
        final ItemStack held;
        final ItemStack book;
        final Roll roll;
        final int xpCost;
        final int startTick;
        final int duration;
        /**
         * The only mutable field, moved forward by each repeated right-click on the session's
         * lectern.
         */
        int lastHeld;

        Session(final ServerPlayer player, final StudyMode mode, final BlockPos lectern, final ItemStack held,
                final ItemStack book, final Roll roll, final int xpCost, final int startTick, final int duration)
        {
            this.player = player;
            // The level is fixed at start; stillGoing ends the ritual if the player changes level.
            this.level = player.serverLevel();
            this.mode = mode;
            // Stored as an immutable copy because the position from the event may be a mutable
            // one.
            this.lectern = lectern.immutable();
            this.held = held.copy();
            this.book = book.copy();
            this.roll = roll;
            this.xpCost = xpCost;
            this.startTick = startTick;
            this.duration = duration;
            this.lastHeld = startTick;
        }
    }

    /** A finished ritual, kept while the right-click on its lectern is still held. */
    private record Spent(BlockPos lectern, int lastHeld)
    {
    }
}
