// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage (plain, for running the mod without the game).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** A level's saved data by name, kept in memory and written as readable JSON ({@code <folder>/<name>.json}). */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    @Nullable private final Path dataFolder;
    @Nullable private final HolderLookup.Provider registries;

    public DimensionDataStorage(@Nullable Path dataFolder, @Nullable HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    @Nullable public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        // A missing file is not cached: each get for an unknown name checks it again, while the
        // game remembers the miss.
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        CompoundTag tag = read(name);
        if (tag == null) return null;
        T data = factory.deserializer().apply(tag, registries);
        cache.put(name, data);
        return data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry and clears its dirty mark. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            // Written as is; the game nests the tag under a data key beside a data version.
            write(e.getKey(), e.getValue().save(new CompoundTag(), registries));
            e.getValue().setDirty(false);
        }
    }

    @Nullable private Path getDataFile(String name) { return dataFolder == null ? null : dataFolder.resolve(name + ".json"); }

    @Nullable private CompoundTag read(String name) {
        Path file = getDataFile(name);
        if (file == null || !Files.isRegularFile(file)) return null;
        // Read errors throw here; the game logs them and returns no data.
        try {
            JsonElement json = JsonParser.parseString(Files.readString(file));
            Tag tag = JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, json);
            if (tag instanceof CompoundTag c) return c;
            throw new IllegalStateException(file + " does not hold an object");
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    private void write(String name, CompoundTag tag) {
        Path file = getDataFile(name);
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
            JsonElement json = NbtOps.INSTANCE.convertTo(JsonOps.INSTANCE, tag);
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save saved data " + file, e);
        }
    }
}
