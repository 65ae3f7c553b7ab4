// Stand-in for FML mod loading and the NeoForge server start: builds the mods, fires their events, starts the plain server, bridges the game's hooks to NeoForge events.
package host.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.*;
import net.minecraft.server.packs.resources.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.javafmlmod.AutomaticEventSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Launcher implements MinecraftServer.ReloadHandler, PreparableReloadListener {
    private static final ClassLoader LOADER = Launcher.class.getClassLoader();
    final String client;
    final MinecraftServer server;
    final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    final List<IModPlugin> jeiPlugins = new ArrayList<>();
    private final Map<String, String> modClasses = new HashMap<>();
    private final List<String> jeiClasses = new ArrayList<>();
    private Map<String, Map<ResourceLocation, Set<String>>> tags = Map.of();

    public static Consumer<String> start(Path gameDir, Path worldDir, String client, List<String> modIds, List<String> without) throws Exception {
        return new Console(new Launcher(gameDir, worldDir, client, modIds, without))::run;
    }

    private Launcher(Path gameDir, Path worldDir, String client, List<String> modIds, List<String> without) throws Exception {
        this.client = client;
        FMLPaths.setGameDir(gameDir);
        FMLEnvironment.dist = client == null ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        FMLEnvironment.production = Boolean.getBoolean("ages.production");
        List<String> ids = new ArrayList<>(List.of("lightmanscurrency", "charta", "charta_casino", "curios", "kubejs", "pmmo"));
        if (client != null) ids.add("jei");
        ids.addAll(modIds);
        ids.removeAll(without);
        ids.forEach(ModList.get()::add);
        for (String vanilla : List.of("core.component.DataComponents", "world.level.block.Blocks", "world.item.Items", "world.entity.EntityType",
                "world.entity.ai.attributes.Attributes", "sounds.SoundEvents", "stats.Stats", "advancements.CriteriaTriggers", "world.item.CreativeModeTabs")) {
            Class.forName("net.minecraft." + vanilla, true, LOADER);
        }
        List<AutomaticEventSubscriber.Found> subscribers = new ArrayList<>();
        for (URL url : Collections.list(LOADER.getResources(""))) {
            if (!url.getProtocol().equals("file")) continue;
            scan(Path.of(url.toURI()));
            subscribers.addAll(AutomaticEventSubscriber.scan(Path.of(url.toURI())));
        }
        for (String id : ids) {
            if (!modClasses.containsKey(id)) continue;
            ModContainer container = new ModContainer(id, modBus);
            construct(Class.forName(modClasses.get(id), true, LOADER), container);
            AutomaticEventSubscriber.inject(container, subscribers, LOADER);
            for (ModConfig config : container.getConfigs()) config.load(FMLPaths.CONFIGDIR.get());
        }
        RegisterEvent.fireAll(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            ResourceKey<CreativeModeTab> tab = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
            List<ItemStack> items = modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries();
            if (tab == CreativeModeTabs.INGREDIENTS) host.Out.line("[creative] " + id + ": " + String.join(", ", items.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList()));
        }
        if (client != null) {
            for (RegisterGuiLayersEvent.Entry e : modBus.post(new RegisterGuiLayersEvent()).getLayers()) Minecraft.getInstance().gui.add(e.layer());
            if (ModList.get().isLoaded("jei")) for (String type : jeiClasses) jeiPlugins.add((IModPlugin) Class.forName(type, true, LOADER).getConstructor().newInstance());
        }
        AddPackFindersEvent packs = modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
        hooks();

        server = new MinecraftServer(worldDir, client == null);
        ServerLifecycleHooks.setCurrentServer(server);
        PackRepository repo = server.getPackRepository();
        repo.addPack(Pack.classpath("mod_resources", "", PackType.SERVER_DATA, Component.literal("Mod resources"), PackSource.DEFAULT, Pack.Position.BOTTOM, true));
        for (AddPackFindersEvent.PackRequest r : packs.getRequests()) {
            repo.addPack(Pack.classpath("mod/" + r.packLocation(), r.packLocation().getPath(), r.packType(), r.packNameDisplay(), r.packSource(), r.packPosition(), r.alwaysActive()));
        }
        repo.addFolderPacks(server.getWorldPath(new LevelResource("datapacks")));
        server.setReloadHandler(this);
        server.reloadResources(repo.getAvailableIds()).join();
        post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), server.getCommandBuildContext()));
        post(new ServerStartedEvent(server));
        server.runAllTasks();
    }

    static <T extends Event> T post(T event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    // The @Mod and @JeiPlugin classes, read from their bytes as FML's scan does.
    private void scan(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(f));
                String name = reader.getClassName().replace('/', '.');
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (desc.equals("Lmezz/jei/api/JeiPlugin;")) jeiClasses.add(name);
                        return !desc.equals("Lnet/neoforged/fml/common/Mod;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override public void visit(String key, Object value) { modClasses.putIfAbsent((String) value, name); }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
    }

    private void construct(Class<?> type, ModContainer container) throws ReflectiveOperationException {
        // Takes the first public constructor and passes null for any parameter that is not
        // IEventBus, ModContainer or Dist, whereas NeoForge's mod container refuses a mod
        // constructor with a parameter type it does not support.
        Constructor<?> c = type.getConstructors()[0];
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = c.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? modBus : p == ModContainer.class ? container : p == Dist.class ? FMLEnvironment.dist : null;
        }
        c.newInstance(args);
    }

    private void hooks() {
        LivingEntity.hooks = new LivingEntity.Hooks() {
            @Override public void damaged(LivingEntity entity, DamageSource source, float amount) { post(new LivingDamageEvent.Post(entity, source)); }
            @Override public boolean death(LivingEntity entity, DamageSource source) { return !post(new LivingDeathEvent(entity, source)).isCanceled(); }
        };
        ServerPlayer.hooks = new ServerPlayer.Hooks() {
            @Override public void tickEnd(ServerPlayer player) { post(new PlayerTickEvent.Post(player)); }
        };
        PlayerAdvancements.hooks = new PlayerAdvancements.Hooks() {
            @Override public void earned(ServerPlayer player, AdvancementHolder advancement) { post(new AdvancementEvent.AdvancementEarnEvent(player, advancement)); }
        };
        Level.joining = (level, entity) -> !post(new EntityJoinLevelEvent(entity, level)).isCanceled();
    }

    // ---- data reload: this listener reads tags and global loot modifiers, then the mods' listeners run ----

    @Override
    public List<PreparableReloadListener> listeners(MinecraftServer s, ResourceManager manager) {
        List<PreparableReloadListener> out = new ArrayList<>(List.of(this));
        out.addAll(post(new AddReloadListenerEvent()).getListeners());
        return out;
    }

    @Override
    public CompletableFuture<Void> reload(ResourceManager manager, Executor background, Executor game) {
        Map<String, Map<ResourceLocation, Set<String>>> read = new HashMap<>();
        Set<String> modifierIds = new LinkedHashSet<>();
        Map<ResourceLocation, RecipeHolder<?>> recipes = new LinkedHashMap<>();
        ResourceLocation glm = ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json");
        for (Pack pack : ((MultiPackResourceManager) manager).packs()) {
            MultiPackResourceManager one = new MultiPackResourceManager(PackType.SERVER_DATA, List.of(pack));
            for (Map.Entry<ResourceLocation, Resource> e : one.listResources("tags", l -> l.getPath().endsWith(".json")).entrySet()) {
                String path = e.getKey().getPath();
                int slash = path.indexOf('/', 5);
                if (slash < 0) continue;
                JsonObject json = json(e.getValue());
                Set<String> values = read.computeIfAbsent(path.substring(5, slash), k -> new HashMap<>()).computeIfAbsent(
                        ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(), path.substring(slash + 1, path.length() - 5)), k -> new LinkedHashSet<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                // An object entry contributes its id even when it is marked optional, since the
                // required flag is never read; vanilla's tag loader skips an optional entry whose
                // target does not exist.
                for (JsonElement v : json.getAsJsonArray("values")) values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
            }
            for (Map.Entry<ResourceLocation, Resource> e : one.listResources("recipe", l -> l.getPath().endsWith(".json")).entrySet()) {
                JsonObject result = json(e.getValue()).getAsJsonObject("result");
                ItemStack out = result == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(result.get("id").getAsString())),
                        result.has("count") ? result.get("count").getAsInt() : 1);
                String path = e.getKey().getPath();
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(), path.substring(7, path.length() - 5));
                // Each recipe holds only its result stack, and the recipe type, ingredients and
                // matching rules in the JSON are never read, unlike vanilla, which decodes the
                // full recipe through its codec.
                recipes.put(id, new RecipeHolder<>(id, (Recipe<Object>) r -> out.copy()));
            }
            Resource list = one.listResources("loot_modifiers", glm::equals).get(glm);
            if (list == null) continue;
            JsonObject json = json(list);
            if (json.has("replace") && json.get("replace").getAsBoolean()) modifierIds.clear();
            for (JsonElement v : json.getAsJsonArray("entries")) modifierIds.add(v.getAsString());
        }
        List<IGlobalLootModifier> modifiers = new ArrayList<>();
        for (String id : modifierIds) {
            ResourceLocation at = ResourceLocation.parse(id);
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(at.getNamespace(), "loot_modifiers/" + at.getPath() + ".json");
            for (Resource r : manager.listResources("loot_modifiers", file::equals).values()) {
                IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json(r))
                        .resultOrPartial(err -> host.Out.line("[host] loot modifier " + id + ": " + err)).ifPresent(modifiers::add);
            }
        }
        return CompletableFuture.runAsync(() -> {
            tags = read;
            server.getRecipeManager().replaceRecipes(recipes.values());
            LootTable.globalModifiers = (loot, context) -> {
                for (IGlobalLootModifier m : modifiers) loot = m.apply(loot, context);
                return loot;
            };
        }, game);
    }

    private static JsonObject json(Resource resource) {
        try (Reader r = resource.openAsReader()) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(resource + ": " + e.getMessage(), e);
        }
    }

    // After a (re)load, as the server binds tags and syncs its players.
    @Override
    public void reloaded(MinecraftServer s, ResourceManager manager) {
        tags.forEach((dir, byId) -> bind(BuiltInRegistries.registry(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(dir))), byId));
        post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
        post(new OnDatapackSyncEvent(s.getPlayerList(), null));
        if (client != null && Minecraft.getInstance().player != null) post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
    }

    private static <T> void bind(Registry<T> registry, Map<ResourceLocation, Set<String>> byId) {
        Map<TagKey<T>, Set<ResourceLocation>> out = new HashMap<>();
        for (ResourceLocation id : byId.keySet()) out.put(TagKey.create(registry.key(), id), resolve(byId, id, new HashSet<>()));
        registry.setTags(out);
    }

    private static Set<ResourceLocation> resolve(Map<ResourceLocation, Set<String>> byId, ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        // A tag reached a second time, as in a cycle, adds nothing, and a referenced tag that was
        // never defined resolves to an empty set; vanilla's tag loader reports both cases as
        // errors and does not build the affected tags.
        if (!seen.add(tag)) return out;
        for (String v : byId.getOrDefault(tag, Set.of())) {
            if (v.startsWith("#")) out.addAll(resolve(byId, ResourceLocation.parse(v.substring(1)), seen));
            else out.add(ResourceLocation.parse(v));
        }
        return out;
    }

    // ---- the integrated client: payloads to its player cross through their stream codecs ----

    final class ClientConnection extends Connection {
        ClientConnection() { super(PacketFlow.SERVERBOUND); }

        @Override
        public void send(Packet<?> packet) {
            // Every packet that is not a custom payload is dropped here without effect, while a
            // real connection delivers all packets to the client.
            if (!(packet instanceof ClientboundCustomPayloadPacket p)) return;
            PayloadRegistration<?> reg = PayloadRegistrar.find(p.payload().type().id());
            if (reg == null) host.Out.line("[host] no handler for payload " + p.payload().type().id());
            else reg.handle(copy(reg, p.payload()), new IPayloadContext() {
                // Runs the task at once on the calling thread and returns an already finished
                // future, where NeoForge hands enqueued work to the main thread to run later.
                @Override public CompletableFuture<Void> enqueueWork(Runnable task) { return CompletableFuture.runAsync(task, Runnable::run); }
                @Override public Player player() { return Minecraft.getInstance().player; }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> T copy(PayloadRegistration<T> reg, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        reg.codec().encode(buf, (T) payload);
        return reg.codec().decode(buf);
    }
}
