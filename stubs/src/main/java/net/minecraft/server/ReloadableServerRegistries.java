// Stand-in for Minecraft's net.minecraft.server.ReloadableServerRegistries (plain, for running the mod without the game).
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.storage.loot.LootTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The registries re-read with the data packs; here the loot tables.
public class ReloadableServerRegistries {
    private static final Logger LOGGER = LoggerFactory.getLogger("ReloadableServerRegistries");

    public static class Holder {
        private Map<ResourceLocation, LootTable> lootTables = Map.of();
        private final Loader loader = new Loader();

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key.location(), LootTable.EMPTY);
        }

        public PreparableReloadListener loader() { return loader; }

        private final class Loader extends SimpleJsonResourceReloadListener {
            Loader() {
                super(new Gson(), "loot_table");
            }

            @Override
            protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
                Map<ResourceLocation, LootTable> out = new LinkedHashMap<>();
                // Each file is parsed with plain JsonOps.INSTANCE, while the game parses loot
                // tables with RegistryOps over the server's registries. A file that fails to parse
                // is logged and skipped, as in the game.
                files.forEach((id, json) -> LootTable.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                        .resultOrPartial(err -> LOGGER.error("Couldn't parse loot table {}: {}", id, err))
                        .ifPresent(table -> {
                            table.setLootTableId(id);
                            out.put(id, table);
                        }));
                lootTables = out;
                LOGGER.info("Loaded {} loot tables", out.size());
            }
        }
    }
}
