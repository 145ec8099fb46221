package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.boots.Springy;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Springy's client half: applies the local player's landing bounce (with a timed-jump
 * bonus), and wraps falling players wearing Springy boots in a translucent slime that
 * forms with gathering particles, squishes on impact and bursts when they settle.
 */
public final class SpringyClient {
    private static final ResourceLocation SLIME_TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/slime/slime.png");

    /** Ticks the slime takes to form. */
    private static final int FORM_TICKS = 3;
    /** Ticks on the ground after an impact before the slime pops. */
    private static final int GROUND_GRACE_TICKS = 3;
    /** Length of the pop fade-out. */
    private static final int POP_TICKS = 2;
    /**
     * The limit counts from the later of the start and the last impact.
     */
    private static final int MAX_TICKS = 600; // 30 s without an impact pops the slime
    /** Still ticks airborne before a remote creative player counts as flying. */
    private static final int HOVER_TICKS = 3;

    private static final int GATHER_FLECKS = 12;
    private static final int BURST_FLECKS = 16;
    private static final float SIZE = 1.5f;

    /** Client tick counter, advanced in {@link #tick}. */
    static long ticks;

    private static final class Slime {
        final int entityId;
        final long startTick;
        long impactTick = -1L; // -1 = no impact yet
        long popTick = -1L; // >= 0 = popping

        Slime(int entityId, long startTick) {
            this.entityId = entityId;
            this.startTick = startTick;
        }

        boolean popped() {
            return popTick >= 0L;
        }
    }

    private static final Map<Integer, Slime> SLIMES = new HashMap<>();
    // Remote players' highest Y since they left the ground, since their fall distance
    // isn't known on this client.
    private static final Map<Integer, Double> PEAKS = new HashMap<>();
    // Consecutive ticks a remote creative player has held the same Y while airborne (see flying()).
    private static final Map<Integer, Integer> HOVERS = new HashMap<>();

    private static boolean jumpWasDown; // last input's jump state, for edge detection
    // Far in the past, with headroom so subtracting it from a tick count can't overflow.
    private static int jumpPressTick = Integer.MIN_VALUE / 2;
    private static int landingTick = Integer.MIN_VALUE / 2;
    @Nullable private static Vec3 pendingBounce;
    /** The full bounce for the last landing, used when the jump is timed. */
    private static Vec3 timedBounce = Vec3.ZERO;
    /** Whether the last landing's bounce was the timed one. */
    private static boolean timed;

    private SpringyClient() {}

    /** Whether the player currently sits in an unpopped slime and seated rendering is enabled. */
    public static boolean seated(LivingEntity entity) {
        // The cheap checks run before the map lookup.
        if (!(entity instanceof Player)
                || SLIMES.isEmpty() || !SpectralClientConfig.springySeated()) return false;
        Slime slime = SLIMES.get(entity.getId());
        return slime != null && !slime.popped();
    }

    /** Drops the baked models so they are rebuilt on next render. */
    static void clearModels() {
        inner = null;
        outer = null;
    }

    private static @Nullable SlimeModel<Entity> inner;
    private static @Nullable SlimeModel<Entity> outer;

    /**
     * Local player's landing: computes the bounce, using the full restitution if jump was
     * pressed within the perfect window before landing, and queues it for the next player tick.
     */
    public static void onLocalLanding(Player player, float distance) {
        Vec3 v = player.getDeltaMovement();
        timedBounce = Springy.bounce(v, distance, SpectralConfig.SPRINGY.perfectRestitution());
        // For example, with a window of 3, landing on tick 100 after pressing on tick 98 gives 2,
        // which counts as timed.
        timed = player.tickCount - jumpPressTick <= SpectralConfig.SPRINGY.perfectWindowTicks();
        pendingBounce = timed ? timedBounce
                : Springy.bounce(v, distance, SpectralConfig.SPRINGY.restitution());
        landingTick = player.tickCount;
        jumpPressTick = Integer.MIN_VALUE / 2; // an old press must not time the next landing
    }

    /** Applies a pending bounce to the local player once and marks the slime's impact. */
    static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // The bounce is queued so it is applied on the player tick after landing, and only to the
        // local player on the client.
        if (pendingBounce == null || !player.level().isClientSide) return;
        if (player != Minecraft.getInstance().player) return;
        player.setDeltaMovement(pendingBounce);
        player.hasImpulse = true;
        pendingBounce = null;
        // Reuse a live slime; otherwise start one that is already fully formed.
        Slime slime = SLIMES.get(player.getId());
        if (slime == null || slime.popped()) {
            // The start is backdated by FORM_TICKS, so a slime created on impact appears at full
            // size immediately.
            slime = new Slime(player.getId(), ticks - FORM_TICKS);
            SLIMES.put(player.getId(), slime);
        }
        slime.impactTick = ticks;
    }

    /** Tracks jump presses and handles a jump pressed on the tick after landing (see {@link #onLocalLanding}). */
    static void onMovementInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;
        Input in = event.getInput();
        // Edge detection means that holding jump counts as a single press, on the tick it went
        // down.
        boolean press = in.jumping && !jumpWasDown;
        jumpWasDown = in.jumping;
        if (press) jumpPressTick = player.tickCount;
        // One tick after landing: suppress the vanilla jump.
        if (player.tickCount - landingTick == 1) {
            in.jumping = false;
            // A fresh press on this tick upgrades an untimed bounce to the timed one.
            if (press && !timed) {
                // Setting timed means that a second press in the same tick cannot apply the bounce
                // again.
                timed = true;
                player.setDeltaMovement(timedBounce);
                player.hasImpulse = true;
            }
        }
    }

    /** Per-tick update of all players' slimes. */
    static void tick() {
        // The counter advances even when no level is loaded.
        ticks++;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Without a level there are no entities to track, so all state is dropped.
        if (level == null) {
            SLIMES.clear();
            PEAKS.clear();
            HOVERS.clear();
            return;
        }

        double minFall = SpectralConfig.SPRINGY.minFallDistance();
        for (AbstractClientPlayer player : level.players()) {
            tickPlayer(mc, level, player, minFall);
        }
        // Drop slimes whose pop has finished or whose player is gone.
        Iterator<Slime> it = SLIMES.values().iterator();
        while (it.hasNext()) {
            Slime slime = it.next();
            // A popped slime stays in the map for POP_TICKS after the pop so the render can fade
            // it. For example, a pop on tick 100 is removed on tick 103.
            if ((slime.popped() && ticks - slime.popTick > POP_TICKS)
                    || level.getEntity(slime.entityId) == null) it.remove();
        }
        PEAKS.keySet().removeIf(id -> level.getEntity(id) == null);
        HOVERS.keySet().removeIf(id -> level.getEntity(id) == null);
    }

    /** Forms, refreshes or pops one player's slime. */
    private static void tickPlayer(Minecraft mc, ClientLevel level, AbstractClientPlayer player, double minFall) {
        int id = player.getId();
        Slime slime = SLIMES.get(id);

        // Spectators and players without the boots lose a live slime and all fall tracking.
        if (player.isSpectator() || !Springy.has(player)) {
            PEAKS.remove(id);
            HOVERS.remove(id);
            if (slime != null && !slime.popped()) pop(level, player, slime);
            return;
        }

        boolean local = player == mc.player;
        // HOVERS is left alone here because flying() maintains it.
        if (player.isFallFlying() || flying(player, local)) {
            // No slime while gliding or flying.
            PEAKS.remove(id);
            if (slime != null && !slime.popped()) pop(level, player, slime);
            return;
        }

        boolean grounded = player.onGround() || player.isInFluidType()
                || player.onClimbable() || player.isFallFlying();
        // The local player's fall distance is known; for remote players it is measured
        // from the tracked peak, and a landing from high enough counts as a bounce.
        double fall = 0;
        boolean bounced = false;
        if (local) {
            fall = player.fallDistance;
        } else {
            Double peak = PEAKS.get(id);
            if (!grounded) {
                // For remote players, fall is measured from the highest Y seen since leaving the
                // ground.
                double highest = peak == null ? player.getY() : Math.max(peak, player.getY());
                PEAKS.put(id, highest);
                fall = highest - player.getY();
            } else if (peak != null) {
                PEAKS.remove(id);
                // Only a drop onto the ground counts as a bounce, and only while not sneaking and
                // from higher than minFall. Landing in fluid or on a climbable just clears the
                // peak.
                bounced = player.onGround() && !player.isShiftKeyDown()
                        && peak - player.getY() > minFall;
            }
        }

        if (slime != null && !slime.popped()) {
            if (bounced) {
                slime.impactTick = ticks;
            } else if (grounded) {
                // Pop once the player stays down past the grace period after an impact.
                if (slime.impactTick < 0 || ticks - slime.impactTick > GROUND_GRACE_TICKS) {
                    pop(level, player, slime);
                }
            } else if (ticks - Math.max(slime.startTick, slime.impactTick) > MAX_TICKS) {
                pop(level, player, slime);
            }
            // A live slime is never replaced by a new one.
            return;
        }

        // Form a slime once an airborne player has fallen far enough.
        if (!grounded && fall > minFall && slime == null) {
            slime = new Slime(id, ticks);
            SLIMES.put(id, slime);
            gather(level, player);
        }
    }

    /**
     * Local player: the flying ability. Remote player: a creative player that is airborne
     * and has held the same Y for {@link #HOVER_TICKS} ticks.
     */
    private static boolean flying(AbstractClientPlayer player, boolean local) {
        if (local) return player.getAbilities().flying;
        int id = player.getId();
        if (!player.isCreative() || player.onGround() || player.isInFluidType()) {
            HOVERS.remove(id);
            return false;
        }
        int hover = HOVERS.getOrDefault(id, 0);
        // Once counted as hovering, the player stays flying until leaving creative, landing or
        // entering fluid, because Y is no longer checked.
        if (hover >= HOVER_TICKS) return true;
        // A change of more than 0.001 blocks in one tick resets the count.
        hover = Math.abs(player.getY() - player.yo) > 1.0E-3 ? 0 : hover + 1;
        HOVERS.put(id, hover);
        return hover >= HOVER_TICKS;
    }

    /** Particles in a ring around the player drawn inward as the slime forms, tinted like the boots. */
    private static void gather(ClientLevel level, Player player) {
        int tint = tint(player);
        // Any tint other than plain white selects the ghost variant.
        boolean ghost = tint != GhostTint.WHITE;
        for (int i = 0; i < GATHER_FLECKS; i++) {
            double angle = (Mth.TWO_PI * i) / GATHER_FLECKS;
            double radius = 0.8 + player.getRandom().nextDouble() * 0.3;
            double y = 0.2 + player.getRandom().nextDouble() * 0.8;
            Vec3 from = player.position().add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
            Vec3 jitter = new Vec3(
                (player.getRandom().nextDouble() - 0.5) * 0.5,
                player.getRandom().nextDouble() * 0.5,
                (player.getRandom().nextDouble() - 0.5) * 0.5);
            Minecraft.getInstance().particleEngine.add(SlimeGhostParticle.gathering(
                level, from, tint, ghost, 0.75f, player, jitter, 3 + player.getRandom().nextInt(2)));
        }
    }

    /** Starts the slime's pop and bursts particles outward from the player. */
    private static void pop(ClientLevel level, Player player, Slime slime) {
        slime.popTick = ticks;
        int tint = tint(player);
        boolean ghost = tint != GhostTint.WHITE;
        Vec3 origin = player.position().add(0, 0.35, 0);
        for (int i = 0; i < BURST_FLECKS; i++) {
            // A small random twist keeps the burst rays from lining up exactly.
            double angle = (Mth.TWO_PI * i) / BURST_FLECKS + player.getRandom().nextDouble() * 0.3;
            double speed = 0.12 + player.getRandom().nextDouble() * 0.1;
            Vec3 velocity = new Vec3(
                Math.cos(angle) * speed,
                0.1 + player.getRandom().nextDouble() * 0.15,
                Math.sin(angle) * speed);
            Minecraft.getInstance().particleEngine.add(SlimeGhostParticle.bursting(
                level, origin, velocity, tint, ghost, 0.75f));
        }
    }

    /** The tint of the player's boots. */
    private static int tint(Player player) {
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        return GhostTint.of(boots, player.tickCount);
    }

    /** Draws the slime model around every player that has one, after particles. */
    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || SLIMES.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // The models are baked lazily and rebaked after clearModels().
        if (inner == null || outer == null) {
            inner = new SlimeModel<>(mc.getEntityModels().bakeLayer(ModelLayers.SLIME));
            outer = new SlimeModel<>(mc.getEntityModels().bakeLayer(ModelLayers.SLIME_OUTER));
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float now = ticks + partialTick;
        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        boolean shader = IrisCompat.shaderPackInUse();

        for (Slime slime : SLIMES.values()) {
            Entity entity = mc.level.getEntity(slime.entityId);
            if (!(entity instanceof Player player)) {
                continue;
            }

            float appear = Mth.clamp((now - slime.startTick) / FORM_TICKS, 0f, 1f);
            // With POP_TICKS = 2, one tick after the pop gives a fade of 0.5.
            float fade = slime.popped() ? 1f - Mth.clamp((now - slime.popTick) / POP_TICKS, 0f, 1f) : 1f;
            Vec3 pos = player.getPosition(partialTick);
            // Fades out when the camera is close.
            float alpha = appear * fade
                * GhostItemDraw.nearFade(pos.add(0, 0.35, 0).distanceTo(camera));
            // Nearly invisible slimes are skipped entirely.
            if (alpha <= 0.01f) {
                continue;
            }

            int tint = tint(player);
            boolean ghost = tint != GhostTint.WHITE;
            // With a shader pack the tint is scaled by the configured brightness.
            if (shader) tint = scale(tint, SpectralClientConfig.shaderBrightness());
            // Opacity is capped at 0.75, so a fully visible slime has alpha 191.
            int color = FastColor.ARGB32.color((int) (alpha * 0.75f * 0xFF), tint);
            ResourceLocation texture = ghost ? GhostSkins.get(SLIME_TEXTURE) : SLIME_TEXTURE;
            // With a shader pack the non-emissive translucent type is used.
            RenderType type = shader ? RenderType.entityTranslucent(texture)
                                     : RenderType.entityTranslucentEmissive(texture);

            float squash = squish(slime, now);
            // Squash widens the slime horizontally while shortening it, and the reverse.
            float mush = squash / 1.75f;
            float wide = 1f / (mush + 1f);
            float formScale = Mth.lerp(appear, 0.4f, 1f); // grows while forming

            poseStack.pushPose();
            poseStack.translate(pos.x - camera.x, pos.y - camera.y, pos.z - camera.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot)));
            // The flip and the -1.501 offset follow the same setup as vanilla living-entity
            // models, so the slime sits upright around the player's feet.
            poseStack.scale(-1f, -1f, 1f);
            poseStack.scale(wide * SIZE * formScale, SIZE / wide * formScale, wide * SIZE * formScale);
            poseStack.translate(0f, -1.501f, 0f);
            inner.renderToBuffer(poseStack, buffers.getBuffer(type), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, color);
            outer.renderToBuffer(poseStack, buffers.getBuffer(type), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, color);
            poseStack.popPose();

            // Each slime is flushed on its own because the texture, and with it the render type,
            // can differ per player.
            buffers.endBatch(type);
        }
    }

    /** Idle wobble, plus a damped squash oscillation after an impact. */
    private static float squish(Slime slime, float now) {
        float idle = 0.1f * Mth.sin((now - slime.startTick) * 0.6f);
        if (slime.impactTick < 0) return idle;
        float since = Math.max(0f, now - slime.impactTick);
        // The squash starts at -0.7 on impact and decays by a factor of e every 3 ticks.
        return idle - 0.7f * (float) Math.exp(-since / 3f) * Mth.cos(since * 1.4f);
    }

    /** Scales each RGB channel by {@code k}. */
    private static int scale(int rgb, float k) {
        // For example, a channel of 0x80 scaled by 0.5 becomes 64.
        int r = Math.round((rgb >> 16 & 0xFF) * k);
        int g = Math.round((rgb >> 8 & 0xFF) * k);
        int b = Math.round((rgb & 0xFF) * k);
        return (r << 16) | (g << 8) | b;
    }
}
