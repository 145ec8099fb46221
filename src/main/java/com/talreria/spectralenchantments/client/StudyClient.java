/*
 * Client-side view of lectern studies, kept in ACTIVE, a map from entity id to the study that
 * player is doing. Server payloads reaching handle add entries, remove them, or report a result.
 * tick advances a local tick counter and ends the local player's own study when the use key is let
 * go, sending a release payload to the server. It also spells the rune overlay and spawns
 * particles and sounds for every tracked player in the level. The render hooks read the same map
 * to pose third-person arms and to redraw first-person hands with a pulsing glow. The swallowing
 * flag blocks block right-clicks after the local player gets a result, until the use key is
 * released.
 */
package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.network.StudyPayload;
import com.talreria.spectralenchantments.network.StudyReleasePayload;
import com.talreria.spectralenchantments.study.EnchantmentStudy;
import com.talreria.spectralenchantments.study.StudyMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class StudyClient {

    /**
     * Font resource applied to the overlay text in spellRunes.
     */
    private static final ResourceLocation RUNES = ResourceLocation.withDefaultNamespace("alt");
    /**
     * Ticks over which arms and hands blend from rest into the study pose; smooth(t / 8) reaches 1
     * at t = 8.
     */
    private static final float GATHER_TICKS = 8f;
    /**
     * Tick after study start at which the off-hand rub and the chimes begin; the first-person glow
     * also reaches full strength here.
     */
    private static final float RUB_START_TICKS = 10f;
    private static final int GLOW_TINT = 0xB04CFF;
    private static final Vector3f PURPLE = new Vector3f(0.69f, 0.30f, 1.0f);

    /**
     * Keyed by entity id and holds entries for the local player and for other players; only the
     * client thread touches it, through these static handlers.
     */
    private static final Map<Integer, Active> ACTIVE = new HashMap<>();
    /**
     * Local tick counter; each Active.startTick is a value of this counter, so elapsed time is
     * ticks - startTick whatever the absolute count.
     */
    private static int ticks;
    /**
     * Set when this client's own study succeeds or fails; block right-clicks stay swallowed until
     * the use key is released.
     */
    private static boolean swallowing;

    private StudyClient() {}

    /** A study this client is watching, simulated locally for the self view and ghost hands. */
    private record Active(StudyMode mode, BlockPos lectern, int startTick, int duration,
                          Holder<Enchantment> target) {}

    /**
     * START is recorded only when the payload carries an enchantment; its start tick is the local
     * counter at arrival, and the duration is raised to at least 1 so spellRunes never divides by
     * zero.
     */
    public static void handle(StudyPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        boolean own = mc.player != null && payload.playerId() == mc.player.getId();
        switch (payload.kind()) {
            case START -> payload.enchantment().ifPresent(enchantment -> ACTIVE.put(payload.playerId(),
                    new Active(payload.mode(), payload.lectern(), ticks,
                            Math.max(1, payload.durationTicks()), enchantment)));
            case STOP -> {
                // The overlay is cleared only when an entry was actually removed and it belongs to
                // the local player, so a stray STOP leaves other overlay messages alone.
                if (ACTIVE.remove(payload.playerId()) != null && own) {
                    mc.gui.setOverlayMessage(Component.empty(), false);
                }
            }
            case SUCCESS, CURSED -> {
                ACTIVE.remove(payload.playerId());
                if (own) {
                    // Starts blocking block right-clicks so the still-held use key does not act on
                    // the lectern right after the result.
                    swallowing = true;
                    mc.gui.setOverlayMessage(
                            payload.kind() == StudyPayload.Kind.CURSED
                                    ? Component.translatable("message.spectral_enchantments."
                                    + payload.mode().getSerializedName() + ".failed")
                                    .withStyle(ChatFormatting.RED)
                                    : payload.enchantment().map(StudyClient::writtenName)
                                    .orElse(Component.empty()),
                            false);
                }
            }
        }
    }

    /** The success overlay: the enchantment's full name, light purple unless it is a curse. */
    private static Component writtenName(Holder<Enchantment> enchantment) {
        // Level 1 is passed to getFullname.
        Component name = Enchantment.getFullname(enchantment, 1);
        // Curses get no extra style; their name is returned as is.
        if (enchantment.is(EnchantmentTags.CURSE)) return name;
        return name.copy().withStyle(ChatFormatting.LIGHT_PURPLE);
    }

    static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids belong to one connection, so entries and the swallow flag must not carry into
        // the next session.
        ACTIVE.clear();
        swallowing = false;
    }

    /**
     * Cancels the local player's main-hand block right-click while they study, while a finished
     * study is still being swallowed, or when an attempt is possible at a lectern holding a book.
     * The cancellation result is set explicitly as well.
     */
    static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Only the local player's main-hand click on the client side is considered; other hands
        // and players pass through.
        if (!event.getLevel().isClientSide || event.getHand() != InteractionHand.MAIN_HAND
                || player != Minecraft.getInstance().player) {
            return;
        }
        // && binds tighter than ||, so the lectern-with-book check only qualifies the attempted
        // branch; an active study or swallowing cancels on any block.
        if (ACTIVE.containsKey(player.getId())
                || swallowing
                || EnchantmentStudy.attempted(player) != null
                        && EnchantmentStudy.isLecternWithBook(event.getLevel().getBlockState(event.getPos()))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.CONSUME);
        }
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer self = mc.player;
        // With no level or player the map is emptied and the counter does not advance.
        if (level == null || self == null) {
            ACTIVE.clear();
            return;
        }

        ticks++;
        // An open screen counts as not holding, so opening a screen ends the own study just as
        // letting go of the key does.
        boolean holding = mc.options.keyUse.isDown() && mc.screen == null;
        if (!holding) {
            // Releasing the key ends swallowing, whether or not a study was running.
            swallowing = false;
        }

        Active own = ACTIVE.get(self.getId());
        if (own != null && !holding) {
            // Releasing the use key ends the own study: clear the overlay and tell the server.
            ACTIVE.remove(self.getId());
            mc.gui.setOverlayMessage(Component.empty(), false);
            PacketDistributor.sendToServer(StudyReleasePayload.INSTANCE);
        } else if (own != null) {
            // Runs every tick while the key stays held, so the overlay keeps up with progress.
            spellRunes(mc, own);
        }

        if (ACTIVE.isEmpty()) return;

        RandomSource random = level.getRandom();
        for (Map.Entry<Integer, Active> entry : ACTIVE.entrySet()) {
            // Entries whose entity is not loaded or is not a player are skipped but kept in the
            // map.
            if (!(level.getEntity(entry.getKey()) instanceof Player studying)) continue;
            ambience(level, studying, entry.getValue(), random);
        }
    }

    /**
     * Spells the target enchantment's name in the rune font, revealing letters as the study
     * progresses.
     */
    private static void spellRunes(Minecraft mc, Active active) {
        // Lower-cased with the ROOT locale so the result does not depend on the system language.
        String name = active.target.value().description().getString().toLowerCase(Locale.ROOT);
        // Example: duration 40 and 10 ticks elapsed give progress 0.25; for the 9-letter name
        // "sharpness", ceil(2.25) = 3 shows "sha".
        float progress = Mth.clamp((float) (ticks - active.startTick) / active.duration, 0f, 1f);
        // Once progress reaches 1 the whole name is shown; Math.min keeps the end index within the
        // string.
        String shown = name.substring(0, Math.min(name.length(), Mth.ceil(name.length() * progress)));
        mc.gui.setOverlayMessage(
                Component.literal(shown).withStyle(style -> style.withFont(RUNES).withColor(ChatFormatting.LIGHT_PURPLE)),
                false);
    }

    private static void ambience(ClientLevel level, Player studying, Active active, RandomSource random) {
        float elapsed = ticks - active.startTick;
        Vec3 hands = hands(studying, 1f);
        // Source point 0.4 above the lectern's centre, jittered up to 0.2 either way horizontally.
        Vec3 lectern = Vec3.atCenterOf(active.lectern).add(
                (random.nextDouble() - 0.5) * 0.4, 0.4, (random.nextDouble() - 0.5) * 0.4);
        Vec3 start = hands.add(
                (random.nextDouble() - 0.5) * 0.25,
                (random.nextDouble() - 0.5) * 0.15,
                (random.nextDouble() - 0.5) * 0.25);
        // The velocity arguments are the offset from that lectern point to a jittered point near
        // the hands.
        level.addParticle(ParticleTypes.ENCHANT,
                lectern.x, lectern.y, lectern.z,
                start.x - lectern.x, start.y - lectern.y, start.z - lectern.z);
        if (active.mode == StudyMode.STUDYING) {
            // No dust in front of the own first-person camera.
            boolean ownView = studying == Minecraft.getInstance().player
                    && Minecraft.getInstance().options.getCameraType().isFirstPerson();
            // Dust spawns every second tick, and never for the local player in first person.
            if (ticks % 2 == 0 && !ownView) {
                level.addParticle(new DustParticleOptions(PURPLE, 0.7f),
                        hands.x + (random.nextDouble() - 0.5) * 0.3,
                        hands.y + (random.nextDouble() - 0.5) * 0.2,
                        hands.z + (random.nextDouble() - 0.5) * 0.3,
                        0, 0.02, 0);
            }
            // Chimes once the rub has begun.
            if (elapsed >= RUB_START_TICKS && ticks % 5 == 0) {
                level.playLocalSound(hands.x, hands.y, hands.z, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.6f, 0.9f + random.nextFloat() * 0.4f, false);
            }
        } else if (ticks % 12 == 0) {
            level.playLocalSound(hands.x, hands.y, hands.z, SoundEvents.VILLAGER_WORK_CARTOGRAPHER,
                    SoundSource.PLAYERS, 0.5f, 0.9f + random.nextFloat() * 0.2f, false);
        }
    }

    /** Half a block ahead of the eyes and a little below them. */
    private static Vec3 hands(Player player, float partialTick) {
        // ambience calls this with partial tick 1, the position at the end of the current tick.
        return player.getEyePosition(partialTick)
                .add(player.getViewVector(partialTick).scale(0.5))
                .add(0, -0.4, 0);
    }

    /** Study time in ticks, including the partial tick. */
    private static float elapsed(Active active) {
        // Adding the frame's partial tick makes the arm animation smooth between ticks; drawHands
        // uses the event's partial tick instead.
        return ticks - active.startTick
                + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
    }

    /**
     * Smoothstep: 0.25 gives 0.15625 and 0.5 gives 0.5; clamping makes negative input, such as a
     * rub not yet begun, give 0.
     */
    private static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /** Puts both arms of a studying player into the study arm pose. */
    static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (!ACTIVE.containsKey(event.getEntity().getId())) return;
        HumanoidModel.ArmPose study = StudyArmPose.STUDY.getValue();
        // Both arms get the same pose object, so poseArm decides what each side actually does.
        event.getRenderer().getModel().rightArmPose = study;
        event.getRenderer().getModel().leftArmPose = study;
    }

    /** The third-person arm raise, animated in the model's own space. */
    static void poseArm(HumanoidModel<?> humanoid, LivingEntity actor, HumanoidArm side) {
        Active active = ACTIVE.get(actor.getId());
        // Players who are not studying keep the pose the model already has.
        if (active == null) return;
        float t = elapsed(active);
        float r = smooth(t / GATHER_TICKS);
        ModelPart arm = side == HumanoidArm.RIGHT ? humanoid.rightArm : humanoid.leftArm;
        float inward = side == HumanoidArm.RIGHT ? -1f : 1f;
        // Roles follow the actor's main arm, so for a left-handed player the left arm writes and
        // the right arm rubs.
        boolean mainHand = side == actor.getMainArm();
        // The raised arms follow the head.
        float targetX = -1.05f + humanoid.head.xRot * 0.5f;
        // inward yaws the right arm by -0.5 and the left by +0.5, turning both inward.
        float targetY = inward * 0.5f + humanoid.head.yRot;
        float targetZ = 0f;
        if (active.mode == StudyMode.STUDYING && !mainHand) {
            // The off arm rubs once the rub phase begins.
            float rub = smooth((t - RUB_START_TICKS) / 4f);
            targetY += 0.22f * Mth.sin(t * 1.3f) * rub;
            targetX += 0.06f * Mth.cos(t * 2.6f) * rub;
        } else if (active.mode == StudyMode.COPYING && mainHand) {
            // The writing arm trembles.
            targetX += r * (0.07f * Mth.sin(t * 2.7f) + 0.035f * Mth.sin(t * 6.3f));
            targetY += r * 0.09f * Mth.sin(t * 1.9f);
            targetZ += r * 0.05f * Mth.sin(t * 4.4f);
        }
        // Blending from the arm's existing rotation means r = 0 keeps that pose and r = 1 replaces
        // it fully.
        arm.xRot = Mth.lerp(r, arm.xRot, targetX);
        arm.yRot = Mth.lerp(r, arm.yRot, targetY);
        arm.zRot = Mth.lerp(r, arm.zRot, targetZ);
    }

    /**
     * Replaces the first-person hands of a studying player with the held items posed for the
     * study, drawn once for both hands.
     */
    static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        Active active = player == null ? null : ACTIVE.get(player.getId());
        if (active == null) return;
        event.setCanceled(true);
        // The off-hand event is cancelled too but draws nothing, because drawHands renders both
        // hands in the main-hand pass.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        drawHands(mc, player, active, event.getPoseStack(), event.getMultiBufferSource(),
                event.getPackedLight(), event.getPartialTick());
    }

    private static void drawHands(Minecraft mc, LocalPlayer player, Active active, PoseStack pose,
                                  MultiBufferSource source, int light, float pt) {
        float t = ticks - active.startTick + pt;
        float r = smooth(t / GATHER_TICKS);
        boolean right = player.getMainArm() == HumanoidArm.RIGHT;
        // s mirrors every x offset and yaw for left-handed players.
        float s = right ? 1f : -1f;
        boolean studying = active.mode == StudyMode.STUDYING;
        ItemInHandRenderer renderer = mc.getEntityRenderDispatcher().getItemInHandRenderer();
        // In STUDYING mode the glow ramps up over the first 10 ticks, then pulses between 0.20 and
        // 0.40; COPYING gives 0, so drawGlow returns early.
        float glow = studying ? Mth.clamp(t / RUB_START_TICKS, 0f, 1f) * (0.30f + 0.10f * Mth.sin(t * 0.6f)) : 0f;

        ItemStack mainStack = player.getMainHandItem();
        // Each hand's transforms are pushed and popped so they do not leak into the other hand.
        pose.pushPose();
        // The main hand moves in from 0.56 to 0.30 off centre, and slightly forward, as r rises.
        float mainX = Mth.lerp(r, s * 0.56f, s * 0.30f);
        float mainY = Mth.lerp(r, -0.52f, -0.50f);
        float mainZ = Mth.lerp(r, -0.72f, -0.80f);
        if (!studying) {
            // Writing tremor.
            mainX += s * r * (0.015f * Mth.sin(t * 2.7f) + 0.008f * Mth.sin(t * 6.3f));
            mainY += r * 0.012f * Mth.sin(t * 3.9f);
        }
        pose.translate(mainX, mainY, mainZ);
        if (!studying) {
            pose.mulPose(Axis.ZP.rotationDegrees(s * r * 4f * Mth.sin(t * 4.4f)));
        }
        ItemDisplayContext mainContext = right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        renderer.renderItem(player, mainStack, mainContext, !right, pose, source, light);
        drawGlow(mc, mainStack, mainContext, !right, glow, pose, source);
        pose.popPose();

        ItemStack offStack = player.getOffhandItem();
        // An empty off hand draws nothing, and its glow is skipped too.
        if (offStack.isEmpty()) return;
        pose.pushPose();
        // In STUDYING mode the off hand crosses to the main hand's side, higher and further
        // forward; in COPYING mode it stays on its own side, out at 0.30.
        float offX = Mth.lerp(r, -s * 0.56f, studying ? s * 0.32f : -s * 0.30f);
        float offY = Mth.lerp(r, -0.52f, studying ? -0.36f : -0.52f);
        float offZ = Mth.lerp(r, -0.72f, studying ? -1.00f : -0.80f);
        float tilt = 0f;
        if (studying) {
            // The off hand rubs and tilts once the rub phase begins.
            float rub = smooth((t - RUB_START_TICKS) / 4f) * Mth.sin(t * 1.3f);
            offX -= s * rub * 0.06f;
            offY += rub * 0.05f;
            tilt = 10f * rub;
        }
        pose.translate(offX, offY, offZ);
        if (studying) {
            // The crossed off hand yaws up to 60 degrees, scaled by r.
            pose.mulPose(Axis.YP.rotationDegrees(-s * r * 60f));
        }
        pose.mulPose(Axis.ZP.rotationDegrees(s * tilt));
        ItemDisplayContext offContext = right ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        renderer.renderItem(player, offStack, offContext, right, pose, source, light);
        drawGlow(mc, offStack, offContext, right, glow, pose, source);
        pose.popPose();
    }

    private static void drawGlow(Minecraft mc, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                                 float alpha, PoseStack pose, MultiBufferSource source) {
        // Glow is drawn only into an immediate BufferSource and only for a positive alpha and a
        // non-empty stack.
        if (alpha <= 0f || stack.isEmpty() || !(source instanceof MultiBufferSource.BufferSource buffer)) return;
        GhostTextures.Ghost ghost = GhostTextures.get(stack);
        if (ghost == null) return;
        pose.pushPose();
        // The ghost is scaled up 4% so it surrounds the item drawn beneath it.
        pose.scale(1.04f, 1.04f, 1.04f);
        GhostItemDraw.draw(mc, ghost, stack, alpha, GLOW_TINT, IrisCompat.shaderPackInUse(),
                context, leftHand, pose, buffer, 0);
        // The batch is flushed right after drawing, before the pose is popped.
        GhostItemDraw.endBatch(buffer, ghost);
        pose.popPose();
    }
}
