// Stand-in for NeoForge 21.1's loader and Minecraft's start (the host, not served here): finds the mod,
// constructs its @Mod classes, fires the mod-bus events, loads configs and data, and opens a world.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Runs the mod without the real game. load constructs the mods once per process and posts the
 * mod-bus events; start loads configs and data into a fresh server world with one player, plus a
 * client world on the client side; main prints what the mod registered and then ticks for a
 * second.
 */
public final class Launcher {
    // The game's own data pack, then the mod's resources, then the packs the mod adds on top.
    private static final String VANILLA_PACK = "vanilla";
    private static final Map<String, ResourceKey<? extends Registry<?>>> DATA_REGISTRIES = Map.of(
            "enchantment", Registries.ENCHANTMENT, "damage_type", Registries.DAMAGE_TYPE, "worldgen/biome", Registries.BIOME);

    @Nullable private static Dist loaded;
    @Nullable private static Game running;
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<String> PACKS = new ArrayList<>();
    public static final List<Path> CONFIG_FILES = new ArrayList<>();
    public static final Map<String, Object> CLIENT_REGISTRATIONS = new LinkedHashMap<>();

    private Launcher() {}

    // A running game: the server with its overworld player, and on a client the client with its local player.
    public record Game(Path gameDir, MinecraftServer server, ServerPlayer player, @Nullable Minecraft client) {
        public ServerLevel level() { return server.overworld(); }

        /**
         * Server and client tick one after the other on the calling thread, unlike Minecraft,
         * where the integrated server ticks on its own thread.
         */
        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                server.tickServer(() -> true);
                if (client != null) client.tick();
            }
        }

        /**
         * Only ServerStoppedEvent is posted: no ServerStoppingEvent comes first and the world is
         * not saved, as Minecraft's shutdown would do.
         */
        public void stop() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }
    }

    // NeoForge's part, once per process: construct the mods for this side and fire the mod-bus events.
    public static synchronized void load(Dist dist) {
        if (loaded != null) {
            if (loaded != dist) throw new IllegalStateException("Already loaded as " + loaded);
            return;
        }
        loaded = dist;
        FMLEnvironment.dist = dist;
        // Minecraft's bootstrap: the game's own fluids, blocks, items and entity types are registered before any mod (and so before tags bind).
        for (Class<?> content : List.of(Fluids.class, Blocks.class, Items.class, EntityType.class)) {
            try {
                java.lang.invoke.MethodHandles.lookup().ensureInitialized(content);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        IEventBus modBus = BusBuilder.builder().build();
        for (String modId : modIds()) {
            ModContainer container = new ModContainer(modId);
            MODS.add(container);
            for (Class<?> modClass : modClasses(modId, dist)) {
                try {
                    modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot construct " + modClass, e);
                }
            }
        }
        BuiltInRegistries.REGISTRY.forEach(registry -> modBus.post(new RegisterEvent(registry)));
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
        modBus.post(new RegisterPayloadHandlersEvent());
        AddPackFindersEvent packs = modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
        packs.getAdded().forEach(pack -> PACKS.add(pack.path().getPath()));
        modBus.post(new FMLCommonSetupEvent()).drainWork();
        if (dist.isClient()) {
            // What the client gathers goes into the client: renderers, item colours, decorations, layers, reload listeners.
            Minecraft client = Minecraft.getInstance();
            EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
            client.getEntityRenderDispatcher().providers.putAll(renderers.entityRenderers);
            client.getBlockEntityRenderDispatcher().providers.putAll(renderers.blockEntityRenderers);
            CLIENT_REGISTRATIONS.put("entity renderers", renderers.entityRenderers.keySet());
            RegisterColorHandlersEvent.Item colors = modBus.post(new RegisterColorHandlersEvent.Item());
            colors.colors.forEach((item, color) -> client.getItemColors().register(color, item));
            CLIENT_REGISTRATIONS.put("item colors", colors.colors.keySet());
            GuiGraphics.ITEM_DECORATORS.putAll(modBus.post(new RegisterItemDecorationsEvent()).decorators);
            CLIENT_REGISTRATIONS.put("item decorations", GuiGraphics.ITEM_DECORATORS.keySet());
            List<Map.Entry<ResourceLocation, LayeredDraw.Layer>> layers = modBus.post(new RegisterGuiLayersEvent()).layers;
            client.gui.layers.addAll(layers);
            CLIENT_REGISTRATIONS.put("gui layers", layers.stream().map(Map.Entry::getKey).toList());
            // The first resource load runs every reload listener once.
            client.reloadListeners.addAll(modBus.post(new RegisterClientReloadListenersEvent()).listeners);
            client.reloadResourcePacks();
        }
    }

    // Minecraft's part: configs, data, a server with a flat overworld and one player, and on a client its world.
    public static Game start(Path gameDir, Dist dist) {
        load(dist);
        // One world at a time: the one before has stopped.
        if (running != null) running.stop();
        CONFIG_FILES.clear();
        loadConfigs(gameDir.resolve("config"), type -> type != ModConfig.Type.SERVER);
        RegistryAccess registries = loadData();
        MinecraftServer server = new MinecraftServer(registries);
        loadConfigs(gameDir.resolve("world/serverconfig"), type -> type == ModConfig.Type.SERVER);
        ServerLevel overworld = server.overworld();
        // The overworld floor is a fixed 49 by 49 square of stone at y -1 around the origin, not
        // terrain made by a chunk generator.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-24, -1, -24), new BlockPos(24, -1, 24))) overworld.setBlock(pos.immutable(), Blocks.STONE.defaultBlockState(), 3);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev");
        ServerPlayer player = new ServerPlayer(server, overworld, profile);
        player.moveTo(0.5, 0, 0.5, 0, 0);
        overworld.addFreshEntity(player);
        Minecraft client = null;
        if (dist.isClient()) {
            client = Minecraft.getInstance();
            // Joining a world closes whatever screen was open.
            client.screen = null;
            client.singleplayerServer = server;
            // The client level gets the server's own RegistryAccess object, where a Minecraft
            // client builds its registries from what the server syncs over the network.
            client.level = new ClientLevel(Level.OVERWORLD, registries);
            client.player = new LocalPlayer(client, client.level, new ClientPacketListener(profile));
            client.gameMode = new MultiPlayerGameMode();
            // Client and server share entity ids, as the network keeps them in step.
            client.player.setId(player.getId());
            client.player.moveTo(0.5, 0, 0.5, 0, 0);
            client.level.addFreshEntity(client.player);
        }
        return running = new Game(gameDir, server, player, client);
    }

    private static void loadConfigs(Path dir, java.util.function.Predicate<ModConfig.Type> which) {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                if (!which.test(config.type())) continue;
                Path file = dir.resolve(config.fileName());
                config.spec().load(file);
                CONFIG_FILES.add(file);
            }
        }
    }

    // The data packs in order: enchantments and damage types into the server's registries, tags bound
    // to every registry. Each pack's files come with its pack.mcmeta overlays whose neoforge:conditions
    // pass laid on top; an enchantment file whose conditions fail is skipped, a tag file's are not read.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RegistryAccess loadData() {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> data = new LinkedHashMap<>();
        // Only these three data-driven registries exist here; Minecraft loads many more from its
        // data packs.
        DATA_REGISTRIES.values().forEach(key -> data.put(key, new Registry(key)));
        DamageTypes.bootstrap((Registry<DamageType>) data.get(Registries.DAMAGE_TYPE));
        // These three biomes are registered in code, while Minecraft reads every biome from the
        // vanilla data pack's files.
        for (String biome : List.of("plains", "nether_wastes", "the_end"))
            Registry.register((Registry<Biome>) data.get(Registries.BIOME), ResourceLocation.withDefaultNamespace(biome), new Biome());
        Map<ResourceKey<?>, Map<ResourceLocation, List<JsonElement>>> tags = new HashMap<>();
        List<String> packs = new ArrayList<>(List.of(VANILLA_PACK, ""));
        packs.addAll(PACKS);
        for (String pack : packs) {
            String root = pack.isEmpty() ? "" : pack + "/";
            Map<String, JsonElement> files = new LinkedHashMap<>();
            forEachFile(root + "data", files::put);
            for (String overlay : overlays(root)) forEachFile(root + overlay + "/data", files::put);
            files.forEach((path, json) -> {
                String[] parts = path.split("/", 3);
                if (parts.length < 3) return;
                String namespace = parts[0], rest = parts[2];
                // Of a pack's data only tags and enchantments are read; recipes, loot tables and
                // the other data folders are skipped, unlike a Minecraft server.
                if (parts[1].equals("tags")) {
                    String dir = rest.startsWith("worldgen/") ? rest.substring(0, rest.indexOf('/', 9)) : rest.substring(0, rest.indexOf('/'));
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, stripJson(rest.substring(dir.length() + 1)));
                    List<JsonElement> entries = tags.computeIfAbsent(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(dir)), k -> new HashMap<>())
                            .computeIfAbsent(id, k -> new ArrayList<>());
                    if (json.getAsJsonObject().has("replace") && json.getAsJsonObject().get("replace").getAsBoolean()) entries.clear();
                    json.getAsJsonObject().getAsJsonArray("values").forEach(entries::add);
                } else if (parts[1].equals("enchantment") && passes(json)) {
                    Registry.register((Registry<Enchantment>) data.get(Registries.ENCHANTMENT),
                            ResourceLocation.fromNamespaceAndPath(namespace, stripJson(rest)), Enchantment.DIRECT_CODEC.decode(json));
                }
            });
        }
        RegistryAccess access = new RegistryAccess.ImmutableRegistryAccess(List.copyOf(data.values()));
        tags.forEach((key, files) -> access.registry((ResourceKey) key).ifPresent(registry -> bindTags((Registry) registry, files)));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(access, true, false));
        return access;
    }

    // Resolves each tag's entries (elements and nested tags); an element this stand-in lacks is left out.
    private static <T> void bindTags(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> files) {
        Map<TagKey<T>, List<Holder<T>>> bound = new HashMap<>();
        for (ResourceLocation id : files.keySet()) resolve(registry, files, id, bound, new ArrayList<>());
        registry.bindTags(bound);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<ResourceLocation, List<JsonElement>> files, ResourceLocation id,
            Map<TagKey<T>, List<Holder<T>>> bound, List<ResourceLocation> path) {
        TagKey<T> key = TagKey.create(registry.key(), id);
        if (bound.containsKey(key)) return bound.get(key);
        if (path.contains(id)) throw new IllegalStateException("Tag cycle through " + id);
        path.add(id);
        List<Holder<T>> holders = new ArrayList<>();
        for (JsonElement entry : files.getOrDefault(id, List.of())) {
            // An object entry is read only for its id, and its required flag is ignored. A missing
            // element is therefore dropped, where Minecraft fails the whole tag over a missing
            // required entry.
            String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (ref.startsWith("#")) {
                for (Holder<T> holder : resolve(registry, files, ResourceLocation.parse(ref.substring(1)), bound, path))
                    if (!holders.contains(holder)) holders.add(holder);
            } else {
                registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(ref)))
                        .filter(holder -> !holders.contains(holder)).ifPresent(holders::add);
            }
        }
        path.remove(id);
        bound.put(key, holders);
        return holders;
    }

    // The folders of a pack's overlays.entries (in its pack.mcmeta) whose conditions pass.
    private static List<String> overlays(String root) {
        var meta = Launcher.class.getClassLoader().getResource(root + "pack.mcmeta");
        if (meta == null) return List.of();
        try (Reader reader = new java.io.InputStreamReader(meta.openStream())) {
            var json = JsonParser.parseReader(reader).getAsJsonObject();
            if (!json.has("overlays")) return List.of();
            List<String> folders = new ArrayList<>();
            for (JsonElement entry : json.getAsJsonObject("overlays").getAsJsonArray("entries"))
                if (passes(entry)) folders.add(entry.getAsJsonObject().get("directory").getAsString());
            return folders;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean passes(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("neoforge:conditions")) return true;
        for (JsonElement condition : json.getAsJsonObject().getAsJsonArray("neoforge:conditions"))
            if (!ICondition.CODEC.decode(condition).test(ICondition.IContext.EMPTY)) return false;
        return true;
    }

    private static String stripJson(String path) { return path.substring(0, path.length() - ".json".length()); }

    // Every .json under a classpath folder, by its path below that folder (namespace first).
    private static void forEachFile(String folder, java.util.function.BiConsumer<String, JsonElement> action) {
        try {
            var resources = Launcher.class.getClassLoader().getResources(folder);
            while (resources.hasMoreElements()) {
                Path root = Path.of(resources.nextElement().toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        try (Reader reader = Files.newBufferedReader(file)) {
                            action.accept(root.relativize(file).toString().replace('\\', '/'), JsonParser.parseReader(reader));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read " + folder, e);
        }
    }

    // The mods declared in META-INF/neoforge.mods.toml files on the classpath.
    private static List<String> modIds() {
        List<String> ids = new ArrayList<>();
        try {
            var tomls = Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (Reader reader = new java.io.InputStreamReader(tomls.nextElement().openStream())) {
                    List<UnmodifiableConfig> mods = new TomlParser().parse(reader).get("mods");
                    mods.forEach(mod -> ids.add(mod.get("modId")));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    // The @Mod classes for this mod and side, found in the classpath folder that holds the mod's metadata.
    private static List<Class<?>> modClasses(String modId, Dist dist) {
        List<Class<?>> found = new ArrayList<>();
        try {
            // The first neoforge.mods.toml on the classpath fixes the one folder scanned, so every
            // mod id is looked up in that same folder.
            Path root = Path.of(Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    // Classes under net. or com.mojang. are never scanned, so a @Mod class in such
                    // a package is not found. NeoForge instead reads the annotations from each mod
                    // file's scan data.
                    if (name.startsWith("net.") || name.startsWith("com.mojang.")) continue;
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, Launcher.class.getClassLoader());
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist)) found.add(type);
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan for @Mod classes", e);
        }
        // NeoForge constructs the common entry point before the side's.
        found.sort((a, b) -> Integer.compare(a.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0, b.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
        return found;
    }

    // Starts the game in the given folder (default ./run), prints what the mod registered, runs a second of ticks.
    public static void main(String[] args) {
        Dist dist = List.of(args).contains("--server") ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Path gameDir = Path.of(Stream.of(args).filter(a -> !a.startsWith("--")).findFirst().orElse("run"));
        Game game = start(gameDir, dist);
        String mod = MODS.get(0).getModId();
        System.out.println("Loaded " + mod + " as " + dist + " in " + gameDir.toAbsolutePath());
        System.out.println("Config files: " + CONFIG_FILES);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) printOwn(mod, registry);
        Registry<Enchantment> enchantments = game.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        System.out.println("Enchantments:");
        enchantments.holders().filter(h -> h.key().location().getNamespace().equals(mod)).forEach(h -> System.out.println("  " + h.key().location()
                + " max level " + h.value().getMaxLevel() + (h.is(TagKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath(mod, "disabled"))) ? " (disabled)" : "")
                + (h.is(net.minecraft.tags.EnchantmentTags.TREASURE) ? " (treasure)" : "")));
        System.out.println("Payloads: " + net.neoforged.neoforge.network.registration.NetworkRegistry.ids());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            if (!BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab).getNamespace().equals(mod)) continue;
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, game.server().registryAccess()));
            System.out.println("Creative tab " + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab) + ":");
            for (ItemStack stack : tab.getDisplayItems()) System.out.println("  " + stack.getHoverName().getString() + describe(stack));
        }
        CLIENT_REGISTRATIONS.forEach((what, ids) -> System.out.println("Client " + what + ": " + ids));
        game.tick(20);
        System.out.println("Ran 20 ticks; player " + game.player().getName().getString() + " at " + game.player().blockPosition());
        game.stop();
    }

    private static void printOwn(String mod, Registry<?> registry) {
        List<String> own = registry.holders().map(h -> h.key().location()).filter(id -> id.getNamespace().equals(mod)).map(ResourceLocation::toString).toList();
        if (!own.isEmpty()) System.out.println(registry.key().location().getPath() + ": " + own);
    }

    private static String describe(ItemStack stack) {
        var stored = stack.get(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS);
        if (stored == null || stored.isEmpty()) return "";
        StringBuilder text = new StringBuilder(" [");
        stored.entrySet().forEach(e -> text.append(e.getKey().unwrapKey().orElseThrow().location()).append(' ').append(e.getIntValue()));
        return text.append(']').toString();
    }
}
