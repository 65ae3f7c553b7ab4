// Stand-in for Minecraft's net.minecraft.stats.ServerStatsCounter (plain, for running the mod without the game).
package net.minecraft.stats;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A player's stats (missing ones read 0), kept as {"stats": {"minecraft:mined": {"minecraft:stone": 3}}}. */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> stats = new LinkedHashMap<>();
    private final File file;

    public ServerStatsCounter(MinecraftServer server, File file) {
        this.file = file;
        if (!file.isFile()) return;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
            if (root.has("stats"))
                for (Map.Entry<String, JsonElement> t : root.getAsJsonObject("stats").entrySet()) {
                    StatType<?> type = BuiltInRegistries.STAT_TYPE.get(ResourceLocation.tryParse(t.getKey()));
                    if (type != null)
                        for (Map.Entry<String, JsonElement> e : t.getValue().getAsJsonObject().entrySet())
                            read(type, e.getKey(), e.getValue().getAsInt());
                }
        } catch (IOException | RuntimeException e) {
            // Read failures go to standard error here, where Minecraft logs them.
            System.err.println("[Stats] could not read " + file + ": " + e);
        }
    }

    private <T> void read(StatType<T> type, String valueId, int amount) {
        T value = type.getRegistry().get(ResourceLocation.tryParse(valueId));
        if (value != null) stats.put(type.get(value), amount);
    }

    public synchronized void increment(Player player, Stat<?> stat, int amount) {
        stats.put(stat, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long) getValue(stat) + amount)));
    }

    public synchronized int getValue(Stat<?> stat) { return stats.getOrDefault(stat, 0); }

    /**
     * Unlike Minecraft, which also writes a DataVersion field next to the stats object, this stub
     * writes only the stats object.
     */
    public synchronized void save() {
        JsonObject byType = new JsonObject();
        stats.forEach((stat, value) -> {
            String typeId = String.valueOf(stat.getType().getKey());
            if (!byType.has(typeId)) byType.add(typeId, new JsonObject());
            byType.getAsJsonObject(typeId).addProperty(valueKey(stat), value);
        });
        JsonObject root = new JsonObject();
        root.add("stats", byType);
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) Files.createDirectories(parent.toPath());
            Files.writeString(file.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (IOException e) {
            System.err.println("[Stats] could not write " + file + ": " + e);
        }
    }

    private static <T> String valueKey(Stat<T> stat) { return String.valueOf(stat.getType().getRegistry().getKey(stat.getValue())); }
}
