package com.talreria.spectralenchantments;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

/** Per-player record of the block and face being mined. */
public final class MiningState {
    public record Target(BlockPos pos, Direction face) {}

    /**
     * Weak keys drop entries for players no longer referenced, and the wrapper serializes map
     * access.
     */
    private static final Map<Player, Target> TARGETS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Set while a mining speed is being calculated. */
    public static final ThreadLocal<Boolean> CALCULATING_SPEED = ThreadLocal.withInitial(() -> false);

    /** Re-entrancy guard for area breaks. */
    public static final ThreadLocal<Boolean> BREAKING_AREA = ThreadLocal.withInitial(() -> false);

    private MiningState() {}

    public static void setTarget(Player player, BlockPos pos, Direction face) {
        // An immutable copy keeps a caller's mutable pos from moving the target later.
        TARGETS.put(player, new Target(pos.immutable(), face));
    }

    @Nullable
    public static Target getTarget(Player player) {
        return TARGETS.get(player);
    }

    /** The face being mined on {@code pos} if it's the tracked target, else null. */
    @Nullable
    public static Direction getFace(Player player, BlockPos pos) {
        Target t = TARGETS.get(player);
        // Null when there's no target or the target is a different position.
        return t != null && t.pos().equals(pos) ? t.face() : null;
    }

    public static void clear(Player player) {
        TARGETS.remove(player);
    }
}
