package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.StackCooldowns;
import com.talreria.spectralenchantments.animated.AnimatedWeaponEntity;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;

/**
 * Slot decorations: the {@link StackCooldowns} overlay, and the ghost rendering of the local player's
 * companion or deployed weapon at its inventory slot.
 */
final class SpectralSlotOverlay {
    private SpectralSlotOverlay() {}

    /** Ghost visibility for the companion's weapon. */
    private static final float COMPANION_STRENGTH = 0.8f;
    /** Ghost visibility for the deployed weapon. */
    private static final float DEPLOYED_STRENGTH = 1.0f;

    /**
     * The decorator is attached to every registered item, since any stack can be on cooldown or be
     * the weapon a ghost is drawn over.
     */
    static void register(RegisterItemDecorationsEvent event) {
        IItemDecorator decorator = SpectralSlotOverlay::render;
        for (Item item : BuiltInRegistries.ITEM) {
            event.register(item, decorator);
        }
    }

    private static boolean render(GuiGraphics graphics, Font font, ItemStack stack, int x, int y) {
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            return false;
        }
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(true);
        // The ghost and the cooldown overlay may both apply to one slot.
        boolean drawn = drawGhosts(graphics, mc, player, stack, x, y, partialTick);
        // drawCooldown sits left of ||, so it runs even when a ghost was already drawn.
        return drawCooldown(graphics, mc, stack, x, y, partialTick) || drawn;
    }

    private static boolean drawCooldown(
        GuiGraphics graphics, Minecraft mc, ItemStack stack, int x, int y, float partialTick
    ) {
        // No level means no cooldown overlay.
        float left = mc.level == null ? 0.0f : StackCooldowns.remaining(stack, mc.level, partialTick);
        if (left <= 0.0f) {
            return false;
        }
        // The overlay covers the remaining fraction from the bottom up. With left = 0.25, top is y
        // + 12 and the height is 4. Integer.MAX_VALUE is white at about half alpha.
        int top = y + Mth.floor(16.0f * (1.0f - left));
        graphics.fill(RenderType.guiOverlay(), x, top, x + 16, top + Mth.ceil(16.0f * left), Integer.MAX_VALUE);
        return true;
    }

    /**
     * Draws the ghost over the slot holding the local companion's weapon or the deployed weapon,
     * located through the live entity's slot.
     */
    private static boolean drawGhosts(
        GuiGraphics graphics, Minecraft mc, Player player, ItemStack stack, int x, int y, float partialTick
    ) {
        AnimatedWeaponEntity companion = AnimatedClient.localCompanion();
        // Identity (==) matches only the exact stack instance in that slot, not an equal copy. The
        // companion is checked first, so it wins if both entities point at the same slot.
        if (companion != null && stack == player.getInventory().getItem(companion.getSlot())) {
            return drawGhost(graphics, mc, player, stack, x, y, COMPANION_STRENGTH,
                    GhostTint.of(stack, companion.tickCount + partialTick));
        }
        AnimatedWeaponEntity deployed = AnimatedClient.localDeployed();
        if (deployed != null && stack == player.getInventory().getItem(deployed.getSlot())) {
            return drawGhost(graphics, mc, player, stack, x, y, DEPLOYED_STRENGTH,
                    GhostTint.of(stack, deployed.tickCount + partialTick));
        }
        return false;
    }

    private static boolean drawGhost(
        GuiGraphics graphics, Minecraft mc, Player player, ItemStack stack, int x, int y, float visibility, int tint
    ) {
        GhostTextures.Ghost ghost = GhostTextures.get(stack);
        if (ghost == null) {
            return false;
        }
        // GUI item pose: centred in the slot, 16px scale with y flipped, drawn above the item.
        BakedModel model = mc.getItemRenderer().getModel(stack, mc.level, player, 0);
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(x + 8.0f, y + 8.0f, 151.0f);
        pose.scale(16.0f, -16.0f, 16.0f);
        // Flat-lit models get flat GUI lighting while they draw, and the 3D item lighting is
        // restored afterwards.
        boolean flat = !model.usesBlockLight();
        if (flat) {
            Lighting.setupForFlatItems();
        }
        // Fog is pushed out of the way while the ghost draws, then restored.
        float fogStart = RenderSystem.getShaderFogStart();
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        // A single-item copy without glint, so the slot's own stack is left unchanged.
        ItemStack plain = stack.copyWithCount(1);
        plain.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, false);
        GhostItemDraw.draw(mc, ghost, plain, visibility, tint, false,
                ItemDisplayContext.GUI, pose, graphics.bufferSource(), 0);
        // The batch is flushed here, before the fog start is restored, so the ghost is drawn
        // without fog.
        GhostItemDraw.endBatch(graphics.bufferSource(), ghost);
        RenderSystem.setShaderFogStart(fogStart);
        if (flat) {
            Lighting.setupFor3DItems();
        }
        pose.popPose();
        return true;
    }
}
