package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.ModEnchantments;
import com.talreria.spectralenchantments.SpectralConfig;
import com.talreria.spectralenchantments.SpectralEnchantments;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.joml.Vector3f;

/**
 * Client side of the alarming enchantment. {@link #tick()} collects the alarming stacks
 * the player carries and scans for monsters nearby; while one is in range the stacks:
 * <ul>
 *   <li>glow, brighter the closer the monster is</li>
 *   <li>shake in short buzzes, more often the closer the monster is and weaker when it
 *       is out of sight</li>
 * </ul>
 */
public final class AlarmingClient {
    /** Enemies tagged {@code alarming/ignored} don't trigger the alarm. */
    private static final TagKey<EntityType<?>> IGNORED = TagKey.create(Registries.ENTITY_TYPE, SpectralEnchantments.id("alarming/ignored"));
    /**
     * Scans every 4 ticks, five times a second at 20 ticks per second. Between scans the last
     * results stand.
     */
    private static final int SCAN_INTERVAL = 4;
    /** One buzz, ~0.3s at 20 ticks per second. */
    private static final int BUZZ_TICKS = 6;
    /** Wiggles per buzz. */
    private static final float WIGGLES_PER_BUZZ = 3f;
    /** Ticks between buzzes with the monster at the edge of the radius and right beside. */
    private static final float FAR_INTERVAL = 30f, NEAR_INTERVAL = 10f;
    /** Buzzes come half as often and half as strong when the monster is out of sight. */
    private static final float HIDDEN_SCALE = 0.5f;
    // Glow strength far and near, plus a boost while buzzing.
    private static final float FAR_GLOW = 0.35f, NEAR_GLOW = 0.75f, BUZZ_GLOW = 0.25f;
    // Rotation amplitude in degrees per display context.
    private static final float GUI_JIGGLE = 6f, FIRST_PERSON_JIGGLE = 2.5f, THIRD_PERSON_JIGGLE = 5f;
    private static final float GUI_GLOW_DEPTH = 1.0f;

    /**
     * Keyed by identity, so only the exact stack objects found this tick match in alarmed().
     */
    private static final Set<ItemStack> ALARMED = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Capacity 1 because getEntities is capped at one result. The nearest entity is tracked by the
     * predicate, not by this list.
     */
    private static final List<Entity> SCAN_RESULT = new ArrayList<>(1);

    // Per-scan state, shared with the predicate passed to getEntities below.
    private static Entity nearest;
    private static double nearestSqr;

    // Alarm state from the last scan.
    private static boolean monsterNear, hidden, buzzHidden;
    private static float proximity;
    private static int ticks;
    /** Far in the past so no buzz plays before the first one is scheduled. */
    private static int buzzStart = Integer.MIN_VALUE / 2, nextBuzz;

    /** The configured glow color as RGB floats, recomputed only when the color changes. */
    private static final Vector3f LIGHT_COLOR = new Vector3f();
    /**
     * -1 lies outside 24-bit colors, so the first call fills LIGHT_COLOR.
     */
    private static int lightColorRgb = -1;

    private AlarmingClient() {}

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // ticks stand still while paused
        if (mc.isPaused()) {
            return;
        }
        // Rebuilt every tick so stacks that are moved or dropped stop glowing.
        ALARMED.clear();
        LocalPlayer player = mc.player;
        Holder<Enchantment> alarming = player == null ? null
                : ModEnchantments.holder(player.level().registryAccess(), ModEnchantments.ALARMING);
        // no alarming enchantment, or it is disabled by tag
        if (alarming == null || alarming.is(ModEnchantments.DISABLED)) {
            // alarmed() already returns false because ALARMED is empty. This also halts buzz
            // scheduling.
            monsterNear = false;
            return;
        }
        ticks++;

        // every inventory slot plus the stack on the cursor
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            collect(inventory.getItem(i), alarming);
        }
        collect(player.containerMenu.getCarried(), alarming);
        if (ALARMED.isEmpty()) {
            monsterNear = false;
            return;
        }

        if (ticks % SCAN_INTERVAL == 0) {
            scan(player);
        }
        // no monster in range: nothing is alarmed
        if (!monsterNear) {
            ALARMED.clear();
            return;
        }
        // schedule the next buzz; closer monsters buzz more often
        if (ticks >= nextBuzz) {
            buzzStart = ticks;
            buzzHidden = hidden; // keep the hidden state for the whole buzz
            // Proximity 0 gives 30 ticks between buzzes, 1 gives 10 and 0.5 gives 20.
            float interval = Mth.lerp(proximity, FAR_INTERVAL, NEAR_INTERVAL);
            // Hidden divides by 0.5, so a 20-tick interval becomes 40.
            nextBuzz = ticks + Math.round(hidden ? interval / HIDDEN_SCALE : interval);
        }
    }

    private static void collect(ItemStack item, Holder<Enchantment> alarming) {
        if (!item.isEmpty() && EnchantmentHelper.getItemEnchantmentLevel(alarming, item) > 0) {
            ALARMED.add(item);
        }
    }

    private static void scan(LocalPlayer player) {
        // the box finds candidates; the distance check below decides
        int radius = SpectralConfig.ALARMING.radius();
        nearest = null;
        nearestSqr = Double.MAX_VALUE;
        player.level().getEntities(EntityTypeTest.forClass(Entity.class), player.getBoundingBox().inflate(radius), entity -> {
            if (!(entity instanceof Enemy) || !entity.isAlive() || entity.getType().is(IGNORED)) {
                return false;
            }
            double distanceSqr = entity.distanceToSqr(player);
            if (distanceSqr < nearestSqr) {
                nearest = entity;
                nearestSqr = distanceSqr;
            }
            // stop searching once one is within a block
            return nearestSqr <= 1.0D;
        }, SCAN_RESULT, 1);
        SCAN_RESULT.clear();

        // The double cast keeps radius * radius from overflowing int. Radius 16 allows a squared
        // distance of 256.
        monsterNear = nearestSqr <= (double) radius * radius;
        if (monsterNear) {
            // 1 within a block, 0 at the radius
            proximity = 1.0f - Mth.clamp(((float) Math.sqrt(nearestSqr) - 1.0f) / (radius - 1.0f), 0.0f, 1.0f);
            hidden = !player.hasLineOfSight(nearest);
        }
        nearest = null; // don't hold the entity past the scan
    }

    /** Whether the stack is a carried alarming item with a monster in range. */
    public static boolean alarmed(ItemStack stack) {
        return !ALARMED.isEmpty() && ALARMED.contains(stack);
    }

    /**
     * Extra shader light for an alarmed stack.
     *
     * @return the configured light scaled by proximity, or 0 when the stack isn't alarmed
     */
    public static int heldLight(ItemStack stack) {
        // Configured light 10 at proximity 0.5 gives 5.
        return !alarmed(stack) ? 0 : Math.round(proximity * SpectralClientConfig.alarmingShaderLight());
    }

    /** The configured glow color as RGB floats in 0..1. */
    public static Vector3f heldLightColor() {
        int rgb = SpectralClientConfig.alarmingGlowColor();
        if (rgb != lightColorRgb) {
            lightColorRgb = rgb;
            // Red is bits 16-23, green 8-15 and blue 0-7, so 0xFF8000 gives (1, 0.502, 0).
            LIGHT_COLOR.set((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f);
        }
        return LIGHT_COLOR;
    }

    public static void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers,
                              int light, int overlay, BakedModel model, Operation<Void> original) {
        Minecraft mc = Minecraft.getInstance();
        // progress through the current buzz; 1 and above means no buzz is playing
        float progress = (ticks - buzzStart + mc.getTimer().getGameTimeDeltaPartialTick(true)) / BUZZ_TICKS;
        // half a sine wave over the buzz
        float buzz = progress < 1 ? Mth.sin(progress * Mth.PI) : 0;
        // Ranges from 0.35 far to 0.75 near, plus up to 0.25 at the peak of a buzz, so at most
        // 1.0.
        float glow = Mth.lerp(proximity, FAR_GLOW, NEAR_GLOW) + BUZZ_GLOW * buzz;
        int color = SpectralClientConfig.alarmingGlowColor();
        // Pushed so the rotation applies only to this item.
        pose.pushPose();
        if (buzz > 0) {
            // the amplitude depends on where the item is drawn
            float jiggle = context == ItemDisplayContext.GUI ? GUI_JIGGLE
                    : context.firstPerson() ? FIRST_PERSON_JIGGLE : THIRD_PERSON_JIGGLE;
            float wiggles = WIGGLES_PER_BUZZ;
            // a monster out of sight gives a weaker, slower buzz
            if (buzzHidden) {
                jiggle *= HIDDEN_SCALE;
                wiggles *= HIDDEN_SCALE;
            }
            // Rotates about Z through WIGGLES_PER_BUZZ full sine cycles per buzz, peaking at
            // jiggle degrees mid-buzz. Hidden gives 1.5 cycles at half the amplitude.
            pose.mulPose(Axis.ZP.rotationDegrees(jiggle * buzz * Mth.sin(progress * wiggles * Mth.TWO_PI)));
        }

        if (context == ItemDisplayContext.GUI) {
            // the icon draws normally, then the glow is drawn over it
            original.call(stack, context, leftHand, pose, buffers, light, overlay, model);
            // The glow needs a source it can flush. Otherwise only the plain icon is drawn.
            if (buffers instanceof MultiBufferSource.BufferSource source) {
                drawIconGlow(mc, stack, pose, source, glow, color);
            }
        } else {
            // everywhere else the glow is applied through the vertex consumer
            original.call(stack, context, leftHand, pose, glowing(buffers, glow, color), light, overlay, model);
        }
        pose.popPose();
    }

    /** Draws the glow over a GUI icon in a batch of its own, without fog or enchantment glint. */
    private static void drawIconGlow(Minecraft mc, ItemStack stack, PoseStack pose, MultiBufferSource.BufferSource source, float glow, int color) {
        GhostTextures.Ghost ghost = GhostTextures.get(stack);
        if (ghost == null) {
            return;
        }
        // flush pending quads so the glow draws in its own batch
        source.endBatch();
        pose.pushPose();
        pose.translate(0, 0, 0.0625f); // just in front of the icon
        // Fog start is pushed out so fog can't dim the glow, then restored.
        float fogStart = RenderSystem.getShaderFogStart();
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        ItemStack plain = stack.copyWithCount(1);
        // no enchantment glint on the glow
        plain.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        GhostItemDraw.draw(mc, ghost, plain, glow, color, false, ItemDisplayContext.GUI, pose, source, 0);
        // The batch is ended before the fog is restored so the glow draws without fog.
        GhostItemDraw.endBatch(source, ghost);
        RenderSystem.setShaderFogStart(fogStart);
        pose.popPose();
    }

    /**
     * Wraps the buffers so every vertex color is tinted toward the glow color and every
     * vertex is lit at least as brightly as the glow strength.
     */
    private static MultiBufferSource glowing(MultiBufferSource buffers, float glow, int color) {
        float factor = Mth.clamp(glow, 0, 1);
        // from white toward the glow color as the glow grows
        int r = Math.round(Mth.lerp(factor, 255, color >> 16 & 0xFF));
        int g = Math.round(Mth.lerp(factor, 255, color >> 8 & 0xFF));
        int b = Math.round(Mth.lerp(factor, 255, color & 0xFF));
        // Glow 0.75 floors light at 180.
        int lit = Math.round(factor * 240); // 240 is full light

        return type -> new GlowVertexConsumer(buffers.getBuffer(type), r, g, b, lit);
    }

    /** Multiplies each vertex color by a constant and floors its packed-light coordinate. */
    private record GlowVertexConsumer(VertexConsumer delegate, int r, int g, int b, int lit) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Integer scaling where 255 leaves the channel unchanged.
            delegate.setColor(red * this.r / 255, green * this.g / 255, blue * this.b / 255, alpha);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            // Max keeps brighter vertices as they were and raises both block and sky light to the
            // floor.
            delegate.setUv2(Math.max(u, this.lit), Math.max(v, this.lit));
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }
}
