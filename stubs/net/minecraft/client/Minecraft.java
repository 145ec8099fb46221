// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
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
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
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

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    // One client tick: what the player looks at, then entities and particles, between the tick events.
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (player != null) hitResult = player.pick(player.blockInteractionRange(), 1, false);
        if (level != null) {
            level.tickEntities();
            particleEngine.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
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
}
