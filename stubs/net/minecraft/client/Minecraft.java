// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

// The one client: whoever opens a world sets player, level and gameMode.
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Screen screen;
    // The server of the world this client plays in (one process: single player).
    public MinecraftServer singleplayerServer;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window(480, 270);
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(gameRenderer.getMainCamera());
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ItemColors itemColors = new ItemColors();
    // The renderer dispatchers first, then the listeners the mods registered.
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>(List.of(entityRenderDispatcher, blockEntityRenderDispatcher));

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    // One client tick: what the player looks at, the keys, then time, entities and particles, between the tick events.
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) hitResult = player.pick(player.blockInteractionRange(), 1, false);
        if (player != null && gameMode != null && screen == null) handleKeybinds();
        if (level != null) {
            level.tick(() -> true);
            level.tickEntities();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Queued presses first: drop throws the selected item; use and attack post InteractionKeyMappingTriggered per
    // hand (a cancelled one ends the press); an attack on a block under the crosshair starts digging it (the use
    // itself and attacks on entities are not simulated). Held attack keeps digging that block; otherwise digging stops.
    private void handleKeybinds() {
        while (options.keyDrop.consumeClick()) if (!player.isSpectator()) player.drop(false);
        while (options.keyUse.consumeClick())
            for (InteractionHand hand : InteractionHand.values()) if (interactionKey(1, options.keyUse, hand)) break;
        while (options.keyAttack.consumeClick()) {
            if (interactionKey(0, options.keyAttack, InteractionHand.MAIN_HAND)) continue;
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && !level.getBlockState(hit.getBlockPos()).isAir())
                gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
            player.swing(InteractionHand.MAIN_HAND);
        }
        if (options.keyAttack.isDown() && hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(hit.getBlockPos()).isAir()) {
            if (gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection())) player.swing(InteractionHand.MAIN_HAND);
        } else gameMode.stopDestroyBlock();
    }

    // True when a listener cancelled the press (its hand swings unless it said not to).
    private boolean interactionKey(int button, KeyMapping key, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, key, hand));
        if (event.isCanceled() && event.shouldSwingHand()) player.swing(hand);
        return event.isCanceled();
    }

    // Leaving the world: listeners hear it before the player and level are dropped.
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(gameMode, player));
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
    }

    // A resource reload (F3+T) runs every reload listener again.
    public CompletableFuture<Void> reloadResourcePacks() {
        reloadListeners.forEach(listener -> listener.onResourceManagerReload(null));
        return CompletableFuture.completedFuture(null);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // Single player: a pause screen pauses the game.
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }
    public DeltaTracker getTimer() { return DeltaTracker.ZERO; }
    public Window getWindow() { return window; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public MobEffectTextureManager getMobEffectTextures() { return mobEffectTextures; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public ItemColors getItemColors() { return itemColors; }
}
