// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager (plain, for running the mod without the game).
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerAdvancementManager");
    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    public ServerAdvancementManager() {
        super(new Gson(), "advancement");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, AdvancementHolder> out = new LinkedHashMap<>();
        // Unlike the game, which also validates each advancement and builds an AdvancementTree
        // from them, this keeps only the parsed entries, in id order. A file that throws a
        // RuntimeException is logged and dropped.
        files.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
            try {
                out.put(e.getKey(), new AdvancementHolder(e.getKey(), Advancement.fromJson(e.getValue().getAsJsonObject())));
            } catch (RuntimeException ex) {
                LOGGER.error("Parsing error loading custom advancement {}: {}", e.getKey(), ex.getMessage());
            }
        });
        this.advancements = out;
        LOGGER.info("Loaded {} advancements", out.size());
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    public Collection<AdvancementHolder> getAllAdvancements() { return List.copyOf(advancements.values()); }
}
