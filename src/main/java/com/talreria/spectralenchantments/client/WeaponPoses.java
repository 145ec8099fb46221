package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.spectral.AttackStyle;
import com.talreria.spectralenchantments.spectral.SwingingWeapon;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;

/**
 * Swing keyframes for the spectral attack styles. Each pose places the tool in the hand: pitch
 * tilts it, swing yaws it to the side, thrust moves it forward, lift raises it and roll turns it
 * about its own axis.
 */
final class WeaponPoses {

    /** Pitch of the ready pose. */
    static final float READY_PITCH = 35f;

    /** Scale of the ghost tool. */
    private static final float TOOL_SCALE = 0.9f;

    /** Distance from the grip to the point the tool rotates about. */
    private static final float HANDLE_TO_CENTER = 0.45f;

    /**
     * One strike frame. {@code pitch}, {@code swing} and {@code roll} are in degrees;
     * {@code thrust} and {@code lift} are offsets in the hand's space.
     */
    record Pose(float pitch, float swing, float thrust, float lift, float roll) {

        static Pose lerp(float t, Pose a, Pose b) {
            return new Pose(
                    Mth.lerp(t, a.pitch, b.pitch),
                    Mth.lerp(t, a.swing, b.swing),
                    Mth.lerp(t, a.thrust, b.thrust),
                    Mth.lerp(t, a.lift, b.lift),
                    Mth.lerp(t, a.roll, b.roll));
        }
    }

    private WeaponPoses() {
    }

    /** The tool's pose this frame: the strike while one plays, the idle pose otherwise. */
    static Pose current(SwingingWeapon weapon, float partialTick, Pose idle, Pose ready) {
        // Negative progress means no strike is playing.
        float progress = weapon.attackProgress(partialTick);
        if (progress < 0f) return idle;
        // Mirroring negates only the swing yaw; pitch, thrust, lift and roll are unchanged.
        return attackPose(weapon.attackStyle(), weapon.attackMirrored() ? -1f : 1f, weapon.attackUpswing(),
                progress, ready);
    }

    /**
     * Moves to the pivot, applies swing, pitch and roll there, then shifts back out by the
     * grip offset so the tool rotates about its pivot.
     */
    static void applyGrip(PoseStack poseStack, Pose pose) {
        poseStack.translate(0f, pose.lift - HANDLE_TO_CENTER, pose.thrust);
        // Order matters: yaw swings in hand space, pitch tilts the swung tool, and roll turns it
        // about its own tilted axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(pose.swing));
        poseStack.mulPose(Axis.XP.rotationDegrees(pose.pitch));
        poseStack.mulPose(Axis.YP.rotationDegrees(pose.roll));
        poseStack.translate(0f, HANDLE_TO_CENTER, 0f);
    }

    /** Turns the tool into its held orientation and scales it down. */
    static void applyTool(PoseStack poseStack) {
        poseStack.mulPose(Axis.YP.rotationDegrees(90f));
        poseStack.mulPose(Axis.ZP.rotationDegrees(45f));
        poseStack.scale(TOOL_SCALE, TOOL_SCALE, TOOL_SCALE);
    }

    private static Pose attackPose(AttackStyle style, float mirror, float upswing, float t, Pose ready) {
        Pose wind;
        Pose hit;
        Pose recovered = ready;
        switch (style) {
            case SLASH_H -> {
                wind = new Pose(90f, 80f * mirror, 0f, 0.10f, 90f);
                hit = new Pose(90f, -80f * mirror, 0.20f, 0.0f, 90f);
            }
            case SLASH_V -> {
                wind = new Pose(-35f, 10f * mirror, -0.10f, 0.35f, 0f);
                hit = new Pose(125f, -5f * mirror, 0.15f, -0.15f, 0f);
            }
            case STAB -> {
                wind = new Pose(90f, 0f, -0.40f, 0f, 0f);
                hit = new Pose(90f, 0f, 0.85f, 0f, 0f);
            }
            case SMASH -> {
                wind = new Pose(-50f, 0f, -0.15f, 0.70f, 0f);
                hit = new Pose(150f, 0f, 0.2f, -0.30f, 0f);
            }
            default -> {
                // A full forward turn: the recovery ends one revolution past the ready pitch.
                wind = new Pose(-40f, 0f, -0.25f, 0.35f, 0f);
                hit = new Pose(300f, 0f, 0.6f, -0.1f, 0f);
                recovered = new Pose(ready.pitch + 360f, ready.swing, ready.thrust, ready.lift, ready.roll);
            }
        }

        // The windup ends 0.18 before the upswing but never before 0.05. Example: upswing 0.6
        // gives windup 0–0.42, strike 0.42–0.6 and recovery 0.6–1.
        float windUntil = Math.max(0.05f, upswing - 0.18f);
        if (t < windUntil) {
            float k = t / windUntil;
            // Eased out: at k = 0.5 the pose is 75% of the way to wind.
            return Pose.lerp(1f - (1f - k) * (1f - k), ready, wind); // eased-out windup
        }
        if (t < upswing) {
            float k = (t - windUntil) / (upswing - windUntil);
            return Pose.lerp(k * k, wind, hit); // accelerating strike
        }
        // upswing must be below 1, or this divides by zero. The recovery uses smoothstep from hit
        // to recovered.
        float k = (t - upswing) / (1f - upswing);
        return Pose.lerp(k * k * (3f - 2f * k), hit, recovered);
    }
}
