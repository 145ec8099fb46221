package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.doppelganger.PlayerGhostEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Lets Doppelgänger doubles dance: when Quark's emotes are installed, each
 * double plays one of them, chosen by the seed the Doppelgänger put on its
 * double and held until the emote finishes.
 *
 * <p>Quark is not a dependency, so every one of its emote classes is reached
 * through reflection.
 *
 * <p>It is best-effort: any failure turns emotes off for doubles and gets out
 * of the way.
 */
final class QuarkEmotes {
    private static final Logger LOGGER = LogUtils.getLogger();

    @Nullable
    private static Field emoteMap;
    private static Method getTier;
    private static Method instantiate;
    private static Method startAllTimelines;
    private static Method update;
    private static Method rotateAndOffset;
    private static Method isDone;
    /**
     * Set only when every lookup succeeded. While false, animate returns null for every ghost.
     */
    private static boolean enabled;

    /** Emote state per double; weakly keyed so removed ghosts drop out. */
    private static final Map<PlayerGhostEntity, Playing> PLAYING = new WeakHashMap<>();

    static {
        if (ModList.get().isLoaded("quark")) {
            try {
                Class<?> handler = Class.forName("org.violetmoon.quark.content.tweaks.client.emote.EmoteHandler");
                Class<?> descriptor = Class.forName("org.violetmoon.quark.content.tweaks.client.emote.EmoteDescriptor");
                Class<?> base = Class.forName("org.violetmoon.quark.content.tweaks.client.emote.EmoteBase");
                emoteMap = handler.getField("emoteMap");
                getTier = descriptor.getMethod("getTier");
                instantiate = descriptor.getMethod("instantiate",
                        Player.class, HumanoidModel.class, HumanoidModel.class, HumanoidModel.class);
                startAllTimelines = base.getMethod("startAllTimelines");
                update = base.getMethod("update");
                rotateAndOffset = base.getMethod("rotateAndOffset", PoseStack.class);
                isDone = base.getMethod("isDone");
                enabled = true;
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.warn("Couldn't hook Quark's emotes; Doppelganger doubles won't emote", e);
            }
        }
    }

    private QuarkEmotes() {
    }

    /**
     * Advances the double's emote, starting a fresh one from its seed where a
     * new one is due, and posing {@code model} with it. Returns the emote so
     * the renderer can apply its body transform; {@code null} when none plays.
     */
    @Nullable
    static Object animate(PlayerGhostEntity ghost, HumanoidModel<?> model,
                          HumanoidModel<?> armor, HumanoidModel<?> legs) {
        int seed = ghost.emoteSeed();
        // Seed 0 with no state yet means nothing to play. A double already tracked is still
        // advanced whatever its seed.
        if (!enabled || seed == 0 && !PLAYING.containsKey(ghost) || !(ghost.level() instanceof ClientLevel level)) {
            return null;
        }
        try {
            Playing playing = PLAYING.get(ghost);
            // Quark's emotes are made for a player, so a client-side puppet
            // stands in for the ghost, placed where the ghost stands.
            if (playing == null) {
                // The puppet only gives the emote a player to hold; its random UUID keeps doubles
                // from sharing one profile.
                playing = new Playing(new RemotePlayer(level, new GameProfile(UUID.randomUUID(), "doppelganger")));
                PLAYING.put(ghost, playing);
            }
            playing.puppet.setPos(ghost.getX(), ghost.getY(), ghost.getZ());
            // A fresh Playing holds seed 0 and the guard rules out seed 0 here, so a new entry
            // always starts an emote.
            if (seed != playing.seed) {
                playing.seed = seed;
                playing.emote = start(seed, playing.puppet, model, armor, legs);
                playing.model = model;
            }
            // If the double switched between the wide and slim models, the emote is dropped and
            // not restarted until the seed changes.
            if (playing.emote == null || playing.model != model) {
                playing.emote = null;
                return null;
            }
            update.invoke(playing.emote);
            if ((boolean) isDone.invoke(playing.emote)) {
                // Stand back up, then wait for the next seed.
                playing.emote = null;
            }
            return playing.emote;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return null;
        }
    }

    /**
     * Applies the emote's whole-body transform to the pose stack.
     */
    static void transform(Object emote, PoseStack poseStack) {
        try {
            rotateAndOffset.invoke(emote, poseStack);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
        }
    }

    /** An {@code EmoteBase} aimed at {@code model}, picked by its seed. */
    @Nullable
    private static Object start(int seed, Player puppet, HumanoidModel<?> model,
                                HumanoidModel<?> armor, HumanoidModel<?> legs) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        Map<Object, Object> registered = (Map<Object, Object>) emoteMap.get(null);
        // Only tier 0 emotes are picked.
        List<String> everyday = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : registered.entrySet()) {
            // Only String keys are used, as they are the names that get sorted and picked.
            if (entry.getKey() instanceof String name && (int) getTier.invoke(entry.getValue()) == 0) {
                everyday.add(name);
            }
        }
        if (everyday.isEmpty()) {
            return null;
        }
        // Sorted, or the same seed could pick different emotes — map
        // iteration order is not deterministic.
        everyday.sort(null);
        // floorMod keeps the index in range for a negative seed: seed -1 with 5 emotes picks index
        // 4.
        String name = everyday.get(Math.floorMod(seed, everyday.size()));
        LOGGER.debug("Doppelganger double plays {}", name);
        Object descriptor = registered.get(name);
        Object emote = instantiate.invoke(descriptor, puppet, model, armor, legs);
        // Timelines are started here, before the first update in animate advances them.
        startAllTimelines.invoke(emote);
        return emote;
    }

    private static void disable(Throwable e) {
        enabled = false;
        // Nothing is added back afterwards, because animate returns early once enabled is false.
        PLAYING.clear();
        LOGGER.warn("Quark's emotes failed on a Doppelganger double; turning them off for doubles", e);
    }

    /** The thing doing the dancing, together with what it is doing. */
    private static final class Playing {
        /** The stand-in player the emote is started for. */
        final RemotePlayer puppet;

        /**
         * The last seed an emote was started for; 0 until the first one starts.
         */
        int seed;

        /** {@code null} once the emote has finished, until the seed changes. */
        @Nullable
        Object emote;

        /** The model the emote was started on; if the renderer hands over a
         *  different model, the emote is dropped. */
        @Nullable
        HumanoidModel<?> model;

        Playing(RemotePlayer puppet) {
            this.puppet = puppet;
        }
    }
}
