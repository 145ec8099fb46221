package com.talreria.spectralenchantments;

import com.talreria.spectralenchantments.network.BranchFindingPayload;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Branch Finding: right-clicking leaves flood-fills the connected leaves and collects the
 * {@linkplain #TARGETS tagged} blocks directly next to them. When the search finishes, the
 * results are sent to the player with a {@link BranchFindingPayload} and a chime is played.
 *
 * <p>Searches run incrementally, a limited number of leaves per {@link PlayerTickEvent.Post tick}.</p>
 */
public final class BranchFinding {
    public static final TagKey<Block> TARGETS = TagKey.create(Registries.BLOCK, SpectralEnchantments.id("branch_finding_targets"));

    /** How many leaves a search examines per step. */
    private static final int LEAVES_PER_TICK = 4096;

    /**
     * Holds at most one pending search per player, since put replaces any earlier entry. Weak keys
     * drop entries for players that are no longer referenced.
     */
    private static final Map<ServerPlayer, Search> SEARCHES = new WeakHashMap<>();

    private BranchFinding() {}

    public static boolean has(Level level, ItemStack stack) {
        return ModEnchantments.has(level, ModEnchantments.BRANCH_FINDING, stack);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        var player = event.getEntity();
        var level = event.getLevel();
        var stack = event.getItemStack();

        if (player instanceof FakePlayer
                || player.isSpectator()
                || !has(level, stack)
                || StackCooldowns.isActive(stack, level)
                || !level.getBlockState(event.getPos()).is(BlockTags.LEAVES)) return;

        // Cancelled on both sides so the normal use action doesn't also run. Only the server
        // searches.
        event.setCanceled(true);
        // the interaction is handled here on both sides
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));

        if (player instanceof ServerPlayer serverPlayer) {
            use(serverPlayer, event);
        }
    }

    private static void use(ServerPlayer player, PlayerInteractEvent.RightClickBlock event) {
        var stack = event.getItemStack();
        var search = new Search(player.serverLevel(), event.getPos(), SpectralConfig.BRANCH_FINDING.maxLeaves());

        // The first step runs right away, so a small tree finishes within the click and never
        // enters SEARCHES.
        if (search.step(LEAVES_PER_TICK)) {
            finish(player, search);
        } else {
            SEARCHES.put(player, search);
        }
        // Cooldown and durability are charged whether the search finished now or continues on
        // later ticks.
        StackCooldowns.start(stack, player.level(), SpectralConfig.BRANCH_FINDING.cooldownTicks());
        stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(event.getHand()));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (SEARCHES.isEmpty() || !(event.getEntity() instanceof ServerPlayer player))
            return;

        var search = SEARCHES.get(player);
        if (search == null) return;

        // A search in another level than the player's is dropped without a result or sound.
        if (search.level != player.level()) {
            SEARCHES.remove(player);
        } else if (search.step(LEAVES_PER_TICK)) {
            SEARCHES.remove(player);
            finish(player, search);
        }
    }

    private static void finish(ServerPlayer player, Search search) {
        // The configured seconds are converted to ticks, so 10 seconds becomes 200.
        PacketDistributor.sendToPlayer(player, new BranchFindingPayload(search.found, SpectralConfig.BRANCH_FINDING.durationSeconds() * 20));
        // A lower pitch means nothing was found.
        player.level().playSound(null, search.start, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, search.found.isEmpty() ? 0.6F : 1.2F);
    }

    /** Every tagged block within {@code maxLeaves} connected leaves of {@code start}, searched in one go. */
    public static List<BlockPos> search(Level level, BlockPos start, int maxLeaves) {
        var search = new Search(level, start, maxLeaves);
        // Integer.MAX_VALUE can't overflow, because step widens to long before clamping to
        // maxLeaves.
        search.step(Integer.MAX_VALUE);
        return search.found;
    }

    static final class Search {
        final Level level;
        final BlockPos start;
        final List<BlockPos> found = new ArrayList<>();

        private final int maxLeaves;
        /**
         * Only leaves enter visited. A target next to several leaves is met repeatedly, so
         * foundSet keeps it out of found more than once.
         */
        private final LongSet visited = new LongOpenHashSet();
        // positions already added to found
        private final LongSet foundSet = new LongOpenHashSet();

        private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        private final BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
        private int searched;

        Search(Level level, BlockPos start, int maxLeaves) {
            this.level = level;
            this.start = start.immutable();
            this.maxLeaves = maxLeaves;

            // A start that isn't leaves leaves the queue empty, so the first step finishes with
            // nothing found.
            if (level.getBlockState(start).is(BlockTags.LEAVES)) {
                visited.add(start.asLong());
                queue.add(this.start);
            }
        }

        /**
         * Examine at most {@code leaves} more leaves before returning. Resumes exactly
         * where it left off, and is a no-op--returning {@code true}--once finished.
         *
         * @return whether the queue has run dry or the {@linkplain #maxLeaves leaf budget} is exhausted
         */
        boolean step(int leaves) {
            // Widened to long so searched + leaves can't overflow. With searched 4096, leaves 4096
            // and maxLeaves 10000, the limit is 8192.
            var toSearch = (int) Math.min((long) searched + leaves, maxLeaves);
            while (!queue.isEmpty() && searched < toSearch) {
                var leaf = queue.poll();
                searched++;

                for (var dx = -1; dx <= 1; dx++) {
                    for (var dy = -1; dy <= 1; dy++) {
                        for (var dz = -1; dz <= 1; dz++) {
                            if (dx == 0 && dy == 0 && dz == 0) {
                                continue;
                            }

                            next.setWithOffset(leaf, dx, dy, dz);
                            var key = next.asLong();
                            // Unloaded neighbours aren't marked visited, so another leaf may check
                            // them again.
                            if (!visited.contains(key) && level.isLoaded(next)) {
                                var state = level.getBlockState(next);
                                // targets only count when they share a face with a leaf;
                                // leaves spread through diagonals as well
                                if ((Math.abs(dx) + Math.abs(dy) + Math.abs(dz) == 1)
                                        && state.is(TARGETS)
                                        && foundSet.add(key)) {
                                    found.add(next.immutable());
                                }
                                if (state.is(BlockTags.LEAVES)) {
                                    visited.add(key);
                                    queue.add(next.immutable());
                                }
                            }
                        }
                    }
                }
            }
            // Also true when the budget runs out with leaves still queued; the remaining queue is
            // discarded.
            return queue.isEmpty() || searched >= maxLeaves;
        }
    }
}
