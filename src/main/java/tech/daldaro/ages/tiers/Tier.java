package tech.daldaro.ages.tiers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * One tier: an age/mod subset of the item universe.
 *
 * <p>A tier is defined either by an item tag ({@code items}) or by an inline
 * {@code item_list}; the inline list wins when it is non-empty.</p>
 */
public record Tier(
        String id,
        int age,
        String mod,
        String name,
        /** The decision lane, one of {@link #LANES}. */
        String lane,
        /** Tag-based definition ({@link #itemList} wins if both are set). */
        ResourceLocation items,
        /** Inline item ids. Non-empty means the tier is inline. */
        List<ResourceLocation> itemList,
        /** Recipe ids. */
        List<ResourceLocation> recipes,
        /** The hint shown on a gated item. */
        String hint,
        /** May a player open this tier early? */
        boolean preview,
        /** PMMO weight. */
        int weight) {

    /** The known lane values. */
    public static final List<String> LANES = List.of(
            "farmer", "builder", "engineer", "explorer", "mage", "social", "competitor", "none");

    /**
     * The file-facing shape: every optional field explicit. Age and mod are
     * optional here so the file path can supply them.
     */
    public record Raw(
            String id,
            Optional<Integer> age,
            Optional<String> mod,
            Optional<String> name,
            Optional<String> lane,
            Optional<String> items,
            List<ResourceLocation> itemList,
            List<ResourceLocation> recipes,
            Optional<String> hint,
            boolean preview,
            int weight) {

        /**
         * The file form: only id is required. preview defaults to true and weight to 1, matching
         * the resolved Tier codec.
         */
        public static final Codec<Raw> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("id").forGetter(Raw::id),
                Codec.INT.optionalFieldOf("age").forGetter(Raw::age),
                Codec.STRING.optionalFieldOf("mod").forGetter(Raw::mod),
                Codec.STRING.optionalFieldOf("name").forGetter(Raw::name),
                Codec.STRING.optionalFieldOf("lane").forGetter(Raw::lane),
                Codec.STRING.optionalFieldOf("items").forGetter(Raw::items),
                ResourceLocation.CODEC.listOf().optionalFieldOf("item_list", List.of()).forGetter(Raw::itemList),
                ResourceLocation.CODEC.listOf().optionalFieldOf("recipes", List.of()).forGetter(Raw::recipes),
                Codec.STRING.optionalFieldOf("hint").forGetter(Raw::hint),
                Codec.BOOL.optionalFieldOf("preview", true).forGetter(Raw::preview),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Raw::weight)
        ).apply(i, Raw::new));

        /** Resolve against path-derived fields and produce the final tier. */
        public Tier resolve(Optional<Integer> pathAge, Optional<String> pathMod) {
            // The JSON age wins over the path age. With neither, the age is 0, which the index
            // build drops as out of range.
            int resolvedAge = age.or(() -> pathAge).orElse(0);
            // The mod falls back to the id's first segment: id "create/gears" with no mod gives
            // "create", and an id without "/" is its own mod.
            String resolvedMod = mod.or(() -> pathMod).orElseGet(() -> id.contains("/") ? id.substring(0, id.indexOf('/')) : id);
            // Without "items" the tag is "ages:tiers/" plus the id, e.g.
            // "ages:tiers/create/gears".
            String tag = items
                    .map(s -> s.startsWith("#") ? s.substring(1) : s) // #ns:path is a tag spelled the JSON way
                    .orElse("ages:tiers/" + id);
            // An unset name becomes the id, lane "none", hint empty. The tag is always set, even
            // when a non-empty item_list leaves it unused.
            return new Tier(id, resolvedAge, resolvedMod, name.orElse(id), lane.orElse("none"),
                    ResourceLocation.parse(tag), itemList, recipes, hint.orElse(""), preview, weight);
        }
    }

    /**
     * The resolved form: age, mod, name, lane and items are required here, unlike Raw, where the
     * path or defaults fill them.
     */
    public static final Codec<Tier> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(Tier::id),
            Codec.INT.fieldOf("age").forGetter(Tier::age),
            Codec.STRING.fieldOf("mod").forGetter(Tier::mod),
            Codec.STRING.fieldOf("name").forGetter(Tier::name),
            Codec.STRING.fieldOf("lane").forGetter(Tier::lane),
            ResourceLocation.CODEC.fieldOf("items").forGetter(Tier::items),
            ResourceLocation.CODEC.listOf().optionalFieldOf("item_list", List.of()).forGetter(Tier::itemList),
            ResourceLocation.CODEC.listOf().optionalFieldOf("recipes", List.of()).forGetter(Tier::recipes),
            Codec.STRING.optionalFieldOf("hint", "").forGetter(Tier::hint),
            Codec.BOOL.optionalFieldOf("preview", true).forGetter(Tier::preview),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(Tier::weight)
    ).apply(i, Tier::new));

    /** True when this tier carries its items inline rather than by tag. */
    public boolean usesInlineList() {
        return !itemList.isEmpty();
    }
}
