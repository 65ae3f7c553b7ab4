// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (plain, for running the mod without the game).
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder(server, dimension), server.registryAccess());
        this.chunkSource = new ServerChunkCache();
    }

    private static Path dataFolder(MinecraftServer server, ResourceKey<Level> dimension) {
        Path root = server.getWorldPath(new LevelResource("."));
        if (dimension.equals(Level.OVERWORLD)) return root.resolve("data");
        if (dimension.equals(Level.NETHER)) return root.resolve("DIM-1").resolve("data");
        if (dimension.equals(Level.END)) return root.resolve("DIM1").resolve("data");
        return root.resolve("dimensions").resolve(dimension.location().getNamespace())
                .resolve(dimension.location().getPath()).resolve("data");
    }

    @Override
    public MinecraftServer getServer() { return server; }

    // Entities that travelled to another level leave this one.
    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : super.getAllEntities()) if (e.level() == this) out.add(e);
        return out;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public StructureManager structureManager() { return structureManager; }

    // Every entity but the players (they tick through their connection) ticks.
    public void tick(BooleanSupplier hasTimeLeft) {
        for (Entity e : getAllEntities()) {
            // Passengers are skipped outright and nothing here ticks them, whereas the game ticks
            // each passenger through its vehicle. hasTimeLeft is never read.
            if (!(e instanceof ServerPlayer) && !e.isRemoved() && !e.isPassenger()) {
                e.tickCount++;
                e.tick();
            }
        }
    }

    public void save() { dataStorage.save(); }
}
