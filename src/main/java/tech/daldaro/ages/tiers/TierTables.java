package tech.daldaro.ages.tiers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;

import tech.daldaro.ages.Ages;

/**
 * The tier tables, server-global.
 *
 * <p>Two data-driven listeners read the {@code tiers} directory (the tier
 * files) and the {@code ages} directory (the age definitions); a pack with no
 * files simply has empty tables.</p>
 *
 * <p>The listeners parse file contents into lists — no registry access there.
 * Building the {@link TierIndex} resolves tags, so it happens separately in
 * {@link #rebuildIndex()}.</p>
 */
public final class TierTables {

    private static final Gson GSON = new Gson();
    /**
     * One instance shared by both loaders and all readers.
     */
    public static final TierTables SERVER = new TierTables();

    /** Id of the never-gated item tag. */
    public static final ResourceLocation NEVER_GATED = Ages.id("never_gated");
    /** The never-gated item tag. */
    public static final TagKey<Item> NEVER_GATED_TAG =
            TagKey.create(Registries.ITEM, NEVER_GATED);

    /**
     * Each field is replaced whole and never mutated, so a reader sees either the old value or the
     * new one.
     */
    private volatile List<Tier> tiers = List.of();
    private volatile Map<Integer, AgeDef> ages = Map.of();
    /** Parse/load errors, prefixed by the loader that reported them. */
    private volatile List<String> loadErrors = List.of();
    /** The live index. Swapped on rebuild — readers never see a partial build. */
    private volatile TierIndex<Item> index = TierIndex.empty();
    /**
     * False until the first rebuildIndex, and again after every setTiers, since the index then
     * reflects older tiers.
     */
    private volatile boolean indexBuilt = false;

    public List<Tier> tiers() {
        return tiers;
    }

    /** The age definition for {@code n}, or the fallback. */
    public AgeDef age(int n) {
        AgeDef d = ages.get(n);
        // The fallback is made anew on each call for any number without a file, including numbers
        // outside 1..4.
        return d != null ? d : AgeDef.fallback(n);
    }

    public Map<Integer, AgeDef> ages() {
        return ages;
    }

    public TierIndex<Item> index() {
        return index;
    }

    public boolean isIndexBuilt() {
        return indexBuilt;
    }

    public List<String> loadErrors() {
        return loadErrors;
    }

    // -- listener publishes ----------------------------------------------------------------

    public synchronized void setTiers(List<Tier> tiers, List<String> errors) {
        // Copied so later changes to the caller's list cannot reach the table. Both setters are
        // synchronized so their read-merge-write of loadErrors cannot lose the other loader's
        // errors.
        this.tiers = List.copyOf(tiers);
        this.loadErrors = merge(loadErrors, errors, "tiers");
        // Ages do not feed the index, so setAges leaves this flag alone.
        this.indexBuilt = false;
    }

    public synchronized void setAges(Map<Integer, AgeDef> ages, List<String> errors) {
        this.ages = Map.copyOf(ages);
        this.loadErrors = merge(loadErrors, errors, "ages");
    }

    /**
     * (Re)build the index from the current tiers and the live item tags. Logs
     * the result and any warnings.
     */
    public void rebuildIndex() {
        // The index is swapped before the flag is set, so a reader that sees indexBuilt true also
        // sees the new index.
        this.index = buildIndex(tiers);
        this.indexBuilt = true;
        for (String w : index.warnings()) {
            Ages.LOG.warn("[tiers] {}", w);
        }
        Ages.LOG.info("[tiers] index built: {} tiers, {} gated items, {} never-gated, {} warnings",
                index.size(), index.byItem().size(), neverGated().size(), index.warnings().size());
    }

    /** The index over the given tiers against the live registries and tag. */
    public static TierIndex<Item> buildIndex(Collection<Tier> tiers) {
        return TierIndex.build(tiers, TierTables::resolveTag, TierTables::resolveItem, neverGated());
    }

    /** Expand a tag location to items; an absent tag is empty. */
    public static Collection<Item> resolveTag(ResourceLocation tagId) {
        TagKey<Item> key = TagKey.create(Registries.ITEM, tagId);
        // An undefined tag yields an empty list rather than an error. The index build then warns
        // that the tier resolves to no items.
        return BuiltInRegistries.ITEM.getTag(key)
                .map(set -> set.stream().map(Holder::value).toList())
                .orElse(List.of());
    }

    public static Optional<Item> resolveItem(ResourceLocation id) {
        return BuiltInRegistries.ITEM.getOptional(id);
    }

    /** The live never-gated set. */
    public static Collection<Item> neverGated() {
        // Resolved again on each call, so it follows the current tag contents.
        return resolveTag(NEVER_GATED);
    }

    // -- JSON listeners --------------------------------------------------------------------

    /** The tier files. */
    public static final class TierLoader extends SimpleJsonResourceReloadListener {

        public TierLoader() {
            super(GSON, "tiers");
        }

        @Override
        protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
            // Files are parsed and published here in prepare, so apply has nothing left to do.
            var files = super.prepare(manager, profiler);
            parse(files);
            return files;
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Parsing and publishing already happen in prepare().
        }

        private static void parse(Map<ResourceLocation, JsonElement> files) {
            List<Tier> out = new ArrayList<>();
            List<String> errors = new ArrayList<>();
            for (var e : files.entrySet()) {
                ResourceLocation loc = e.getKey();
                // Only files in the "ages" namespace are read. Others in the tiers directory are
                // skipped without a message.
                if (!loc.getNamespace().equals("ages")) {
                    continue;
                }
                // path: <age>/.../<mod> -> age and mod come from the path
                String path = loc.getPath();
                Optional<Integer> pathAge = Optional.empty();
                Optional<String> pathMod = Optional.empty();
                // Example: "2/create" gives age 2 and mod "create", and "2/extra/create" also
                // gives mod "create". If the first segment is not a number, neither field is
                // taken, since the exception comes before the mod is set.
                String[] parts = path.split("/");
                if (parts.length >= 2) {
                    try {
                        pathAge = Optional.of(Integer.parseInt(parts[0]));
                        pathMod = Optional.of(parts[parts.length - 1]);
                    } catch (NumberFormatException ignored) {
                        // non-numeric directory: fields must come from the JSON
                    }
                }
                JsonElement json = e.getValue();
                // accept a single object, an array, or a {"tiers":[...]} envelope
                List<JsonElement> entries = new ArrayList<>();
                // An object with a "tiers" key is an envelope; an object without one is a single
                // tier.
                if (json.isJsonObject() && json.getAsJsonObject().has("tiers")) {
                    if (json.getAsJsonObject().get("tiers").isJsonArray()) {
                        json.getAsJsonObject().getAsJsonArray("tiers").forEach(entries::add);
                    } else {
                        // A non-array envelope adds nothing from that file, but the other files
                        // still load.
                        errors.add(loc + ": tiers is not an array");
                    }
                } else if (json.isJsonArray()) {
                    json.getAsJsonArray().forEach(entries::add);
                } else {
                    entries.add(json);
                }
                for (var el : entries) {
                    // Copied because the lambda below needs effectively final locals, and pathAge
                    // and pathMod are reassigned above.
                    var pa = pathAge; var pm = pathMod;
                    // A partially decoded entry is still added, with its error recorded. An entry
                    // that fails outright is only recorded.
                    Tier.Raw.CODEC.parse(JsonOps.INSTANCE, el)
                            .resultOrPartial(err -> errors.add(loc + ": " + err))
                            .ifPresent(raw -> out.add(raw.resolve(pa, pm)));
                }
            }
            // Publishing replaces the whole tier list, even when every file failed. The index
            // keeps its old contents until rebuildIndex.
            SERVER.setTiers(out, errors);
            for (String err : errors) {
                Ages.LOG.error("[tiers] {}", err);
            }
            Ages.LOG.info("[tiers] loaded {} tiers from {} files", out.size(), files.size());
        }
    }

    /** The age definitions. */
    public static final class AgeLoader extends SimpleJsonResourceReloadListener {

        public AgeLoader() {
            super(GSON, "ages");
        }

        @Override
        protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
            var files = super.prepare(manager, profiler);
            parse(files);
            return files;
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        }

        private static void parse(Map<ResourceLocation, JsonElement> files) {
            Map<Integer, AgeDef> out = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            for (var e : files.entrySet()) {
                if (!e.getKey().getNamespace().equals("ages")) {
                    continue;
                }
                // For two files with the same number, the one iterated later replaces the earlier,
                // with no error.
                AgeDef.CODEC.parse(JsonOps.INSTANCE, e.getValue())
                        .resultOrPartial(err -> errors.add(e.getKey() + ": " + err))
                        .ifPresent(def -> out.put(def.number(), def));
            }
            SERVER.setAges(out, errors);
            for (String err : errors) {
                Ages.LOG.error("[ages] {}", err);
            }
            Ages.LOG.info("[ages] loaded {} age definitions", out.size());
        }
    }

    private static List<String> merge(List<String> existing, List<String> fresh, String prefix) {
        // Keeps the other loader's errors and replaces only this loader's. Example: ["ages: x",
        // "tiers: y"] merged with tiers ["z"] gives ["ages: x", "tiers: z"].
        List<String> out = new ArrayList<>();
        for (String s : existing) {
            if (!s.startsWith(prefix + ":")) {
                out.add(s);
            }
        }
        for (String s : fresh) {
            out.add(prefix + ": " + s);
        }
        return Collections.unmodifiableList(out);
    }

    /** Tier and gated item counts, plus tiers per age. */
    public JsonObject describe(Gate.View view) {
        JsonObject o = new JsonObject();
        o.addProperty("tiers", index.size());
        o.addProperty("gated_items", index.byItem().size());
        HashMap<Integer, Integer> byAge = new HashMap<>();
        // Counts only tiers in the live index, so dropped and duplicate tiers are absent, and the
        // map is empty before the first build.
        for (Tier t : index.tiers().values()) {
            byAge.merge(t.age(), 1, Integer::sum);
        }
        JsonObject perAge = new JsonObject();
        byAge.forEach((k, v) -> perAge.addProperty(String.valueOf(k), v));
        o.add("tiers_per_age", perAge);
        return o;
    }
}
