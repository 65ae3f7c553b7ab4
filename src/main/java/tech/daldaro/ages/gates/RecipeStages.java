/*
 * Loads per-recipe lists of stage names from JSON data files under stage_gates on each data reload
 * and keeps them in one unmodifiable map that other code queries by recipe id. Parsing happens in
 * prepare, and the finished map replaces the old one in a single volatile write, so readers see
 * either the previous table or the new one in full.
 */
package tech.daldaro.ages.gates;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import tech.daldaro.ages.Ages;

/**
 * Per recipe stage requirements, read from {@code data/ages/stage_gates/}.
 *
 * <p>Format (the recipe map may also sit directly at the root):
 * <pre>{@code
 * {
 *   "recipes": {
 *     "apotheosis:smithing/smithing_socket_gem_apotheosis": ["downfall"],
 *     "somemod:machine/crusher": ["ages.mining", "ages.drill"]
 *   }
 * }
 * }</pre>
 */
public final class RecipeStages extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();
    /**
     * The shared instance other code reads, such as GateCommands for its recipe count.
     */
    public static final RecipeStages SERVER = new RecipeStages();

    /**
     * Starts empty, so lookups made before the first reload find no stages.
     */
    private volatile Map<ResourceLocation, List<String>> stages = Map.of();

    public RecipeStages() {
        super(GSON, "stage_gates");
    }

    public List<String> stagesFor(ResourceLocation recipeId) {
        // Unknown ids yield an empty list rather than null.
        return stages.getOrDefault(recipeId, List.of());
    }

    public Map<ResourceLocation, List<String>> all() {
        return stages;
    }

    @Override
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
        // The superclass gathers each JSON file into the map; parsing here means the new table is
        // already in place before the reload's apply step runs.
        Map<ResourceLocation, JsonElement> files = super.prepare(manager, profiler);
        parse(files);
        return files;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        // Data is parsed in prepare(); apply just has to exist.
    }

    private void parse(Map<ResourceLocation, JsonElement> files) {
        Map<ResourceLocation, List<String>> out = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
            // Only files in the "ages" namespace are read; all of them merge into one map.
            if (!e.getKey().getNamespace().equals("ages") || !e.getValue().isJsonObject()) {
                continue;
            }
            JsonObject root = e.getValue().getAsJsonObject();
            // When the root has no "recipes" object, the root's own members are read as the recipe
            // entries.
            JsonObject map = root.has("recipes") && root.get("recipes").isJsonObject()
                    ? root.getAsJsonObject("recipes") : root;
            for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                ResourceLocation rid = ResourceLocation.tryParse(entry.getKey());
                // An unparsable id or a non-array value skips only that entry, with a warning that
                // names the file.
                if (rid == null || !entry.getValue().isJsonArray()) {
                    Ages.LOG.warn("[stage_gates] {}: bad entry {}", e.getKey(), entry.getKey());
                    continue;
                }
                // Lists are shared across files, so the same recipe in two files merges: ["a"]
                // followed by ["a","b"] gives ["a","b"], in the order first seen.
                List<String> list = out.computeIfAbsent(rid, k -> new ArrayList<>());
                entry.getValue().getAsJsonArray().forEach(el -> {
                    // Numbers and booleans are primitives and are kept in their string form;
                    // objects, arrays and JSON null are warned about and dropped.
                    String s = el.isJsonPrimitive() ? el.getAsString() : null;
                    if (s == null) {
                        Ages.LOG.warn("[stage_gates] {}: bad stage in {}", e.getKey(), entry.getKey());
                    } else if (!list.contains(s)) {
                        list.add(s);
                    }
                });
            }
        }
        // The whole table is replaced, so a reload that finds no files clears every requirement.
        this.stages = Map.copyOf(out);
        Ages.LOG.info("[stage_gates] {} recipes carry stage requirements", out.size());
    }
}
