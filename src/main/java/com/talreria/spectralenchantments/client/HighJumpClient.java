package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.talreria.spectralenchantments.boots.HighJump;
import com.talreria.spectralenchantments.boots.JumpPhysics;
import com.talreria.spectralenchantments.network.HighJumpPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The client half of High Jump: lets the local player charge the boosted jump by holding the
 * jump key on the ground, renders a vanilla-styled charge bar, and sends the leap's power to the
 * server on release. The first tick of the hold is an ordinary vanilla jump; charging begins
 * with the second.
 */
public final class HighJumpClient {

    public static final ResourceLocation BAR_LAYER =
            SpectralEnchantments.id("high_jump_bar");

    private static final ResourceLocation BAR_BACKGROUND =
            ResourceLocation.withDefaultNamespace("hud/jump_bar_background");
    private static final ResourceLocation BAR_PROGRESS =
            ResourceLocation.withDefaultNamespace("hud/jump_bar_progress");

    /**
     * hopped means this hold's first-tick vanilla jump has happened. armed means release will fire
     * a leap.
     */
    private static boolean hopped;
    private static boolean armed;
    /** Ticks the key has been held while charging. */
    private static int chargeTicks;
    /** Current charge, shown by the bar and used for the leap on release. */
    private static float charge;
    /** True once the hold has timed out; blocks re-arming until the key is released. */
    private static boolean timedOut;

    private HighJumpClient() {
    }

    static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.JUMP_METER, BAR_LAYER, HighJumpClient::renderBar);
    }

    static void onMovementInput(MovementInputUpdateEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) return;

        Input input = event.getInput();
        int level = HighJump.level(player);

        // Charging only works on the ground, outside vehicles, flight, fluids and elytra gliding.
        if (level <= 0 || !player.onGround() || player.isPassenger()
                || player.isSpectator() || player.getAbilities().flying
                || player.isInFluidType() || player.isFallFlying()) {
            // A hold that already hopped stays marked as such while the key is still down.
            boolean wasHeld = hopped && input.jumping;
            reset();
            hopped = wasHeld;
            return;
        }

        if (!input.jumping) {
            // Release fires only when armed, so a one-tick tap or a timed-out hold leaps nowhere.
            if (armed) leap(player, level, HighJump.power(charge));
            reset();
            return;
        }

        // The first tick of the hold is the ordinary vanilla jump.
        if (!hopped) {
            hopped = true;
            return;
        }

        // Later ticks of the hold swallow the jump key, even after a timeout.
        input.jumping = false;
        if (timedOut) return;

        // chargeTicks reaches 1 on the second tick of the hold.
        if (++chargeTicks > SpectralConfig.HIGH_JUMP.chargeTimeoutTicks()) {
            // Held too long: the charge is dropped and releasing fires no leap.
            armed = false;
            timedOut = true;
        } else {
            armed = true;
            charge = HighJump.chargeScale(chargeTicks);
        }
    }

    private static void leap(LocalPlayer player, int level, float power) {
        // Jump Boost is added on top of the high jump's speed.
        double speed = JumpPhysics.speedFor(HighJump.height(level, power))
                + player.getJumpBoostPower();

        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(motion.x, speed, motion.z);
        player.hasImpulse = true;

        // The same power used for the local motion is what the server receives.
        PacketDistributor.sendToServer(new HighJumpPayload(power));
    }

    private static void reset() {
        hopped = false;
        armed = false;
        chargeTicks = 0;
        charge = 0.0F;
        timedOut = false;
    }

    static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        // Hide the experience bar and level while the charge bar is shown in their place.
        if (armed && (event.getName().equals(VanillaGuiLayers.EXPERIENCE_BAR)
                || event.getName().equals(VanillaGuiLayers.EXPERIENCE_LEVEL))) {
            event.setCanceled(true);
        }
    }

    private static void renderBar(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (!armed || mc.options.hideGui || mc.player == null || mc.player.isSpectator()) return;

        // Same place as vanilla's jump meter.
        int x = graphics.guiWidth() / 2 - 91;
        int y = graphics.guiHeight() - 32 + 3;
        int fill = (int) (charge * 183.0F);

        graphics.blitSprite(BAR_BACKGROUND, x, y, 182, 5);
        if (fill > 0) {
            // This draws the leftmost fill pixels of the 182x5 progress sprite. A charge of 0.5
            // gives a fill of 91.
            graphics.blitSprite(BAR_PROGRESS, 182, 5, 0, 0, x, y, fill, 5);
        }
    }
}
