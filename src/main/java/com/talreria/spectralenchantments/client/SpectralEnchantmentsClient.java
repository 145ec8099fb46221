/*
 * Client-only mod entry that NeoForge constructs with the mod event bus and container. The
 * constructor first registers the client config, then puts the setup listeners on the mod bus: a
 * resource-reload hook that empties the ghost texture, skin and Springy model caches, entity and
 * lectern renderers, the Enchanting Index tint, slot decorations and render layers. After that it
 * hooks the game bus: a single post-tick listener steps each client subsystem in a fixed order,
 * and the remaining listeners route input, rendering, tooltip and logout events to their handlers.
 */
package com.talreria.spectralenchantments.client;

import com.talreria.spectralenchantments.ModEntities;
import com.talreria.spectralenchantments.ModItems;
import com.talreria.spectralenchantments.compat.BetterCombatCompat;
import com.talreria.spectralenchantments.index.EnchantingIndexItem;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side bootstrap: renderer registrations plus the game-bus listeners that drive
 * the ghost-tool session playback ({@link SpectralSessions}).
 */
@Mod(value = "spectral_enchantments", dist = Dist.CLIENT)
public final class SpectralEnchantmentsClient {

    public SpectralEnchantmentsClient(IEventBus modBus, ModContainer container) {
        // Registered before anything else so the config file can load; until it does, the
        // SpectralClientConfig accessors serve their defaults.
        container.registerConfig(ModConfig.Type.CLIENT, SpectralClientConfig.SPEC);

        // Runs on every resource reload, emptying the cached ghost textures, skins and Springy
        // models so a later lookup does not return entries made from the previous resources.
        modBus.addListener((RegisterClientReloadListenersEvent event) -> event.registerReloadListener(
                (ResourceManagerReloadListener) manager -> {
                    GhostTextures.clear();
                    GhostSkins.clear();
                    SpringyClient.clearModels();
                }));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            event.registerEntityRenderer(ModEntities.ANIMATED_WEAPON.get(), AnimatedWeaponRenderer::new);
            // Catapulted weapons, blaze bolts and water bolts all share ItemArrowRenderer.
            event.registerEntityRenderer(ModEntities.CATAPULTED_WEAPON.get(), ItemArrowRenderer::new);
            event.registerEntityRenderer(ModEntities.CATAPULTED_ITEM.get(), TumblingItemRenderer::new);
            event.registerEntityRenderer(ModEntities.BLAZE_BOLT.get(), ItemArrowRenderer::new);
            event.registerEntityRenderer(ModEntities.WATER_BOLT.get(), ItemArrowRenderer::new);
            event.registerEntityRenderer(ModEntities.POSSESSED_WEAPON.get(), PossessedWeaponRenderer::new);
            // Doppelgangers and haunting ghosts both use PlayerGhostRenderer.
            event.registerEntityRenderer(ModEntities.DOPPELGANGER.get(), PlayerGhostRenderer::new);
            event.registerEntityRenderer(ModEntities.HAUNTING_GHOST.get(), PlayerGhostRenderer::new);
            // Registered against the vanilla lectern type, so IndexLecternRenderer draws every
            // lectern.
            event.registerBlockEntityRenderer(BlockEntityType.LECTERN, IndexLecternRenderer::new);
        });
        // Enchanting Index tint: layer 0 takes the dye colour (or the default), other layers stay untinted.
        modBus.addListener((RegisterColorHandlersEvent.Item event) -> event.register(
                (stack, tintIndex) -> tintIndex == 0 ? DyedItemColor.getOrDefault(stack, EnchantingIndexItem.DEFAULT_COLOR) : 0xFFFFFFFF,
                ModItems.ENCHANTING_INDEX.get()));
        modBus.addListener(SpectralSlotOverlay::register);
        modBus.addListener(HighJumpClient::registerLayers);

        // Post fires after the client tick has run. SpectralSessions.tick comes first; it clears
        // every session when no level or player is present and otherwise advances its own tick
        // counter before the other subsystems step in the listed order.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            SpectralSessions.tick();
            FarMinerClient.tick();
            BranchFindingClient.tick();
            AnimatedClient.tick();
            StudyClient.tick();
            SpringyClient.tick();
            EnchantingIndexClient.tick();
            IndexLecternRenderer.tick();
            AlarmingClient.tick();
        });
        NeoForge.EVENT_BUS.addListener(StudyClient::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(StudyClient::onRenderHand);
        NeoForge.EVENT_BUS.addListener(StudyClient::onRenderPlayerPre);
        NeoForge.EVENT_BUS.addListener(StudyClient::onLoggingOut);
        NeoForge.EVENT_BUS.addListener(CurseInput::onClientTick);
        // Alongside the StudyClient logout hook, this drops the Better Combat compat cache so
        // nothing from it carries into the next connection.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) ->
                BetterCombatCompat.clearCache());
        // LOWEST priority makes this listener run after those at higher priority, so it sees the
        // tooltip lines they have already added.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CurseTooltips::onTooltip);
        NeoForge.EVENT_BUS.addListener(AreaOutlineRenderer::render);
        NeoForge.EVENT_BUS.addListener(SpectralToolRenderer::render);
        NeoForge.EVENT_BUS.addListener(FarMinerRenderer::render);
        NeoForge.EVENT_BUS.addListener(BranchFindingRenderer::render);
        NeoForge.EVENT_BUS.addListener(EnchantingIndexRenderer::render);
        NeoForge.EVENT_BUS.addListener(EnchantingIndexScreen::onTooltipColor);
        NeoForge.EVENT_BUS.addListener(AnimatedClient::render);
        NeoForge.EVENT_BUS.addListener(SpringyClient::render);
        NeoForge.EVENT_BUS.addListener(HighJumpClient::onMovementInput);
        NeoForge.EVENT_BUS.addListener(SpringyClient::onMovementInput);
        NeoForge.EVENT_BUS.addListener(SpringyClient::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(HighJumpClient::onRenderLayer);
        NeoForge.EVENT_BUS.addListener(AnimatedClient::onInteractionKey);
        // Also LOWEST, so this pre-render hook runs after other listeners on the event;
        // onRenderLivingPost below handles the matching post-render event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, AnimatedClient::onRenderLivingPre);
        NeoForge.EVENT_BUS.addListener(AnimatedClient::onRenderLivingPost);
    }
}
