// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (plain, for running the mod without the game).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The server: levels, players, packs, command tree and a main-thread task queue drained every tick.
public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    // What a (re)load runs: the listeners (the host fires its events here) and what follows them.
    public interface ReloadHandler {
        List<PreparableReloadListener> listeners(MinecraftServer server, ResourceManager manager);

        default void reloaded(MinecraftServer server, ResourceManager manager) {}
    }

    private final Path worldDir;
    private final boolean dedicated;
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.builtIn();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PackRepository packRepository = new PackRepository();
    private final PlayerList playerList;
    private final CommandBuildContext commandBuildContext;
    private final Commands commands;
    private final ServerScoreboard scoreboard;
    private final GameProfileCache profileCache;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final RecipeManager recipeManager = new RecipeManager();
    private ReloadHandler reloadHandler = (server, manager) -> List.of();
    private int tickCount;

    public MinecraftServer(Path worldDir, boolean dedicated) {
        this.worldDir = worldDir;
        this.dedicated = dedicated;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        this.playerList = new PlayerList(this);
        this.scoreboard = new ServerScoreboard();
        this.profileCache = new GameProfileCache(worldDir.resolve("usercache.json"));
        this.commandBuildContext = CommandBuildContext.simple(registryAccess);
        this.commands = new Commands();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public Commands getCommands() { return commands; }

    public CommandBuildContext getCommandBuildContext() { return commandBuildContext; }

    public ServerScoreboard getScoreboard() { return scoreboard; }

    @Nullable
    public GameProfileCache getProfileCache() { return profileCache; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public RecipeManager getRecipeManager() { return recipeManager; }

    public PackRepository getPackRepository() { return packRepository; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    public int getTickCount() { return tickCount; }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        return new CommandSourceStack(this, new Vec3(spawn.getX(), spawn.getY(), spawn.getZ()), level, 4,
                "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Prints the text with a "[console] " prefix through the host output; the game's server
        // writes it to its log instead.
        host.Out.line("[console] " + message.getString());
    }

    // Runs at once on the main thread, otherwise queues for the next drain.
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            try {
                r.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
            }
        }
    }

    // One server tick: queued tasks, then every level, then every player's connection; the autosave every 6000 ticks.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        runAllTasks();
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        playerList.tick();
        runAllTasks();
        if (tickCount % 6000 == 0) saveEverything(true, false, false);
    }

    public void setReloadHandler(ReloadHandler handler) { this.reloadHandler = handler; }

    // Selects the packs and re-reads them: loot tables, advancements, then the handler's listeners.
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        packRepository.setSelected(selectedIds);
        MultiPackResourceManager manager = new MultiPackResourceManager(PackType.SERVER_DATA,
                new ArrayList<>(packRepository.getSelectedPacks()));
        List<PreparableReloadListener> listeners = new ArrayList<>();
        // Only loot tables, advancements and the handler's listeners are reloaded here; the recipe
        // manager and the command tree are kept as they are, whereas the game rebuilds both on a
        // reload.
        listeners.add(reloadableRegistries.loader());
        listeners.add(advancements);
        listeners.addAll(reloadHandler.listeners(this, manager));
        CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
        // Each listener runs to completion before the next one starts, and its work runs inline on
        // the calling thread; the game prepares its listeners in parallel on a background
        // executor.
        for (PreparableReloadListener l : listeners) {
            chain = chain.thenCompose(v -> l.reload(manager, Runnable::run, this));
        }
        return chain.thenRunAsync(() -> {
            // Players only get their advancements re-bound; no tags or recipes are sent to them,
            // as the game's reload does.
            for (ServerPlayer p : playerList.getPlayers()) p.getAdvancements().reload(advancements);
            reloadHandler.reloaded(this, manager);
            LOGGER.info("Reloaded {} packs: {}", manager.packs().size(), packRepository.getSelectedIds());
        }, this);
    }

    /**
     * The flush and force arguments are ignored and the result is always true; the game returns
     * whether all levels were saved.
     */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        playerList.saveAll();
        for (ServerLevel level : getAllLevels()) level.save();
        profileCache.save();
        if (!suppressLogs) LOGGER.info("Saved the game");
        return true;
    }

    public void stopServer() {
        runAllTasks();
        saveEverything(false, true, true);
        playerList.removeAll();
    }
}
