package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.animated.Animated;
import com.talreria.spectralenchantments.animated.AnimatedWeaponEntity;
import com.talreria.spectralenchantments.network.AnimatedRecallPayload;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

final class AnimatedClient {
    /** Opacity of the ghost weapon on an armour stand. */
    private static final float STAND_GHOST_VISIBILITY = 0.45F;

    /** Live guard of each armour stand on the client, rebuilt every tick. */
    private static final Map<Integer, AnimatedWeaponEntity> GUARDS = new HashMap<>();
    /**
     * Held weakly so this cache never keeps a dropped entity alive; the accessors still filter out
     * removed and returning weapons.
     */
    private static WeakReference<AnimatedWeaponEntity> localDeployed = new WeakReference<>(null);
    private static WeakReference<AnimatedWeaponEntity> localCompanion = new WeakReference<>(null);

    /** The deployed weapon a recall was last sent for, so it is only sent once. */
    private static int recallSentFor = -1;
    /** The armour stand whose guard item render is currently hidden, and what was in it. */
    @Nullable
    private static ArmorStand hiddenStand;
    /**
     * Index into the stand's handItems, taken from InteractionHand.ordinal().
     */
    private static int hiddenIndex;
    private static ItemStack hiddenItem = ItemStack.EMPTY;

    private AnimatedClient() {}

    /** Rebuild the guard map, and watch for an attack while the weapon is deployed. */
    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Restore anything hidden for the vanilla item render.
        if (hiddenStand != null) {
            hiddenStand.handItems.set(hiddenIndex, hiddenItem);
            hiddenStand = null;
            hiddenItem = ItemStack.EMPTY;
        }

        // Keyed by armour stand id; if two guards share one stand, the last one iterated wins.
        GUARDS.clear();
        AnimatedWeaponEntity deployed = null;
        AnimatedWeaponEntity companion = null;
        if (mc.level != null && mc.player != null) {
            for (Entity entity : mc.level.entitiesForRendering()) {
                if (!(entity instanceof AnimatedWeaponEntity weapon) || weapon.isRemoved()) {
                    continue;
                }
                Entity home = weapon.getHome();
                if (weapon.isCompanion()) {
                    // A returning weapon is skipped, so the local accessors never report one on
                    // its way back.
                    if (home == mc.player && !weapon.isReturning()) {
                        companion = weapon;
                    }
                } else if (weapon.isDeployed()) {
                    if (home == mc.player && !weapon.isReturning()) {
                        deployed = weapon;
                    }
                } else if (home instanceof ArmorStand) {
                    GUARDS.put(home.getId(), weapon);
                }
            }
        }
        localDeployed = new WeakReference<>(deployed);
        localCompanion = new WeakReference<>(companion);

        if (deployed == null) {
            // With nothing deployed, clear the latch so the next deployment can send a recall
            // again.
            recallSentFor = -1;
        } else if (mc.player != null && mc.screen == null && mc.options.keyAttack.isDown()
                && deployed.getSlot() == mc.player.getInventory().selected) {
            // Swinging the deployed slot recalls the weapon in place of the attack -
            // only once per flight, so a held button does not spam the server.
            requestRecall(deployed);
        }
    }

    /** The weapon currently deployed by the local player, if any. */
    @Nullable
    static AnimatedWeaponEntity localDeployed() {
        AnimatedWeaponEntity weapon = localDeployed.get();
        return weapon == null || weapon.isRemoved() || weapon.isReturning() ? null : weapon;
    }

    /** The local player's drifting companion, if any. */
    @Nullable
    static AnimatedWeaponEntity localCompanion() {
        AnimatedWeaponEntity weapon = localCompanion.get();
        return weapon == null || weapon.isRemoved() || weapon.isReturning() ? null : weapon;
    }

    /** Intercept an attack or use aimed at the deployed weapon, and recall it instead. */
    static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Player player = Minecraft.getInstance().player;
        AnimatedWeaponEntity weapon = localDeployed();
        if (player == null || weapon == null || !(event.isAttack() || event.isUseItem())) {
            return;
        }
        // The off hand is inventory slot 40, after the 36 main and 4 armour slots.
        int slot = event.getHand() == InteractionHand.MAIN_HAND ? player.getInventory().selected : Inventory.SLOT_OFFHAND;
        if (weapon.getSlot() != slot) {
            return;
        }
        // Cancelling stops the vanilla attack or use, without a swing.
        event.setCanceled(true);
        event.setSwingHand(false);
        requestRecall(weapon);
    }

    private static void requestRecall(AnimatedWeaponEntity weapon) {
        // At most one recall per weapon entity id; only tick() clears the latch, once nothing is
        // deployed.
        if (recallSentFor == weapon.getId()) {
            return;
        }
        recallSentFor = weapon.getId();
        PacketDistributor.sendToServer(AnimatedRecallPayload.INSTANCE);
    }

    /** Strip the vanilla item out of an equipped armour stand for its render. */
    static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof ArmorStand stand)) {
            return;
        }
        AnimatedWeaponEntity weapon = GUARDS.get(stand.getId());
        if (weapon == null || weapon.isRemoved()) {
            return;
        }
        // Only one stand is hidden at a time; Post or the next tick puts the item back.
        hiddenStand = stand;
        hiddenIndex = weapon.getHand().ordinal();
        hiddenItem = stand.handItems.get(hiddenIndex);
        stand.handItems.set(hiddenIndex, ItemStack.EMPTY);
    }

    /** Put the stripped item back again. */
    static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Identity check so the Post event of some other entity does not restore the item.
        if (hiddenStand != null && event.getEntity() == hiddenStand) {
            hiddenStand.handItems.set(hiddenIndex, hiddenItem);
            hiddenStand = null;
            hiddenItem = ItemStack.EMPTY;
        }
    }

    /** Draw the transparent item over every armour stand guard. */
    static void render(RenderLevelStageEvent event) {
        // The event fires once per stage, so drawing is limited to AFTER_PARTICLES.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || GUARDS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        boolean shaderPack = IrisCompat.shaderPackInUse();

        for (var entry : GUARDS.entrySet()) {
            AnimatedWeaponEntity weapon = entry.getValue();
            // Look the stand up again, since it may have unloaded or turned invisible since the
            // last tick.
            if (weapon.isRemoved() || !(mc.level.getEntity(entry.getKey()) instanceof ArmorStand stand)
                    || stand.isInvisible()) {
                continue;
            }
            InteractionHand hand = weapon.getHand();
            ItemStack stack = stand.getItemInHand(hand);
            GhostTextures.Ghost ghost = stack.isEmpty() ? null : GhostTextures.get(stack);
            if (ghost == null) {
                continue;
            }
            // A copy with count one and glint forced off, so the ghost draws without the
            // enchantment glint and the stand's own stack is left as it is.
            ItemStack plain = stack.copyWithCount(1);
            plain.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
            boolean left = Animated.isLeftArm(stand, hand);
            // Draw from the interpolated position, so the ghost rides the stand smoothly.
            Vec3 feet = stand.getPosition(partialTick);
            // Fades the ghost as the camera nears the hand; at a near factor of 0.5 the final
            // alpha is 0.45 × 0.5 = 0.225.
            float near = GhostItemDraw.nearFade(
                    Animated.handPosition(stand, hand, partialTick).distanceTo(cam));

            poseStack.pushPose();
            poseStack.translate(feet.x - cam.x, feet.y - cam.y, feet.z - cam.z);
            poseStack.mulPose(Animated.handTransform(stand, hand, partialTick));
            GhostItemDraw.draw(mc, ghost, plain, STAND_GHOST_VISIBILITY * near,
                    GhostTint.of(stack, stand.tickCount + partialTick), shaderPack,
                    left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    left, poseStack, buffers, stand.getId());
            poseStack.popPose();
            // Flushed after each stand, so every ghost ends its own batch.
            GhostItemDraw.endBatch(buffers, ghost);
        }
    }
}
