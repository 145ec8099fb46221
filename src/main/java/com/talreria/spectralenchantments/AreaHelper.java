package com.talreria.spectralenchantments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Shared "also mine these blocks" machinery behind Broad Breaker. */
public final class AreaHelper {
    /** How many game ticks a computed {@link Area} stays valid for the same player, block, face, tool and level. */
    private static final int CACHE_TICKS = 4;

    /**
     * The extra blocks mined together with {@code origin}, cached so the area isn't re-scanned
     * for every block of the same swing.
     */
    public static final class Area {
        /**
         * The area is valid only for the same origin and face; compared with equals.
         */
        final BlockPos origin;
        final Direction face;
        final ItemStack tool;
        final int level;
        final long time;
        public final List<BlockPos> extras;
        /**
         * NaN until assigned. NaN compares false with every number, so test it with Float.isNaN
         * rather than a comparison.
         */
        public float slowestRatio = Float.NaN;

        Area(BlockPos origin, Direction face, ItemStack tool, int level, long time, List<BlockPos> extras) {
            this.origin = origin;
            this.face = face;
            this.tool = tool;
            this.level = level;
            this.time = time;
            this.extras = extras;
        }

        // the held stack is compared by reference, so swapping tools invalidates the cache
        boolean matches(Player player, BlockPos origin, Direction face, int level) {
            // Math.abs also rejects entries whose stored time is ahead of the current game time.
            // With CACHE_TICKS 4, an area stored at tick 100 matches through tick 103 and is
            // rebuilt at tick 104.
            return this.origin.equals(origin) && this.face == face && tool == player.getMainHandItem()
                    && this.level == level && Math.abs(player.level().getGameTime() - time) < CACHE_TICKS;
        }
    }

    /**
     * Weak keys let a player's entry be collected without explicit removal. The synchronized
     * wrapper guards each get and put, but not the get-then-put sequence in area.
     */
    private static final Map<Player, Area> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private AreaHelper() {}

    /** {@code player}'s Broad Breaker level on {@code stack}. */
    public static int getLevel(Player player, ItemStack stack) {
        return ModEnchantments.level(player.level(), ModEnchantments.BROAD_BREAKER, stack);
    }

    /**
     * {@link #getLevel} for {@link Player#getMainHandItem()} itself, or 0 while sneaking,
     * spectating, or not allowed to build.
     */
    public static int getActiveLevel(Player player) {
        return player.isShiftKeyDown() || player.isSpectator() || !player.getAbilities().mayBuild ? 0 : getLevel(player, player.getMainHandItem());
    }

    /** The blocks besides {@code origin} that are mined along with it, freshly computed. */
    public static List<BlockPos> getExtraBlocks(Player player, BlockPos origin, Direction facing) {
        var level = getActiveLevel(player);
        if (level <= 0) return List.of();

        var world = player.level();
        var holding = player.getMainHandItem();
        // If the origin itself can't be area-mined, there are no extras at all.
        if (!canAreaMine(world, holding, origin, world.getBlockState(origin))) return List.of();

        var radius = radius(level);
        List<BlockPos> result = new ArrayList<>();

        if (facing.getAxis() == Direction.Axis.Y) {
            // mining a top or bottom face: a horizontal square around the origin
            for (var a = -radius; a <= radius; a++) {
                for (var b = -radius; b <= radius; b++) {
                    addIfMineable(result, world, holding, origin, origin.offset(a, 0, b));
                }
            }
        } else {
            // mining a side face: rows across the face from the top down,
            // reaching one block below the origin
            var across = facing.getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            // The face is 2r+1 blocks wide and 2r+1 rows tall, with the origin in the second row
            // from the bottom. With radius 1, dy runs 1, 0, -1 for a 3×3. With radius 2, dy runs 3
            // down to -1 for a 5×5.
            for (var dy = 2 * radius - 1; dy >= -1; dy--) {
                for (var h = -radius; h <= radius; h++) {
                    var pos = across == Direction.Axis.X
                            ? origin.offset(h, dy, 0)
                            : origin.offset(0, dy, h);
                    addIfMineable(result, world, holding, origin, pos);
                }
            }
        }
        return result;
    }

    /**
     * The current {@link Area} for {@code player}, recomputed if its origin, face, held stack
     * (by reference) or level no longer match, or if it is {@link #CACHE_TICKS} or more ticks old.
     */
    public static Area area(Player player, BlockPos origin, Direction facing) {
        var level = getActiveLevel(player);
        var area = AREAS.get(player);
        if (area == null || !area.matches(player, origin, facing, level)) {
            // Stored as an immutable copy, so callers can't alter a cached area.
            AREAS.put(player, area = new Area(origin.immutable(), facing, player.getMainHandItem(), level, player.level().getGameTime(), level > 0 ? List.copyOf(getExtraBlocks(player, origin, facing)) : List.of()));
        }
        return area;
    }

    /** Half the configured area side length for the given Broad Breaker level. */
    public static int radius(int level) {
        // Integer division, so an area of 3 gives radius 1 (3×3). Areas of 4 and 5 both give
        // radius 2 (5×5).
        return SpectralConfig.BROAD_BREAKER.area(level) / 2;
    }

    private static void addIfMineable(List<BlockPos> out, Level level, ItemStack holding, BlockPos origin, BlockPos pos) {
        // The origin is excluded because it breaks on its own. Unloaded positions are skipped
        // rather than read.
        if (!pos.equals(origin)
                && level.isLoaded(pos)
                && canAreaMine(level, holding, pos, level.getBlockState(pos))) {
            out.add(pos.immutable());
        }
    }

    /** Whether {@code holding} may break {@code state} at {@code pos} as part of an area. */
    public static boolean canAreaMine(Level level, ItemStack holding, BlockPos pos, BlockState state) {
        return !state.isAir()
                // unbreakable blocks have a negative destroy speed
                && state.getDestroySpeed(level, pos) >= 0
                && holding.isCorrectToolForDrops(state)
                && level.getWorldBorder().isWithinBounds(pos);
    }

    /** Half the blocks the swing will actually break, rounded down and {@code >= 1}. */
    public static int durabilityCost(int blocksBroken) {
        // For example, 9 blocks cost 4. One block costs 1 rather than 0.
        return Math.max(1, blocksBroken / 2);
    }
}
