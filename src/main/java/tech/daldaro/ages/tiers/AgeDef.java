package tech.daldaro.ages.tiers;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The definition of one age, authored as JSON under the {@code ages} data
 * directory.
 *
 * @param number           the age number.
 * @param name             display name ("The Hearth").
 * @param capstone         the age's capstone, or {@link Capstone#NONE}.
 * @param dimensionsOpen   dimensions opened in this age.
 * @param heldAdvancements advancement ids held for this age.
 * @param apotheosisMaxTier Apotheosis rarity cap at this age (empty when unset).
 * @param pmmoCap          PMMO level cap at this age.
 * @param kitLootTable     kit loot table for this age.
 * @param wheelRevealsPerSpin reveals per spin in this age's Wheel.
 */
public record AgeDef(
        int number,
        String name,
        Capstone capstone,
        List<ResourceLocation> dimensionsOpen,
        List<ResourceLocation> heldAdvancements,
        Optional<String> apotheosisMaxTier,
        Optional<Integer> pmmoCap,
        Optional<ResourceLocation> kitLootTable,
        int wheelRevealsPerSpin) {

    /**
     * Who gets credit for a capstone kill: an optional dimension, a radius
     * around the capstone, and a window of recent damage in seconds
     * ({@code damage_window_seconds}).
     */
    public record Credit(Optional<ResourceLocation> dimension, int radius,
                          int damageWindowSeconds) {
        /**
         * Absent fields fall back to 64 blocks and 600 seconds, the same values as DEFAULT, so an
         * empty credit object decodes equal to DEFAULT.
         */
        public static final Codec<Credit> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.optionalFieldOf("dimension").forGetter(Credit::dimension),
                Codec.INT.optionalFieldOf("radius", 64).forGetter(Credit::radius),
                Codec.INT.optionalFieldOf("damage_window_seconds", 600).forGetter(Credit::damageWindowSeconds)
        ).apply(i, Credit::new));

        /** The dragon credit rule: The End, 128 blocks, 10 minutes' recent damage. */
        public static final Credit DRAGON = new Credit(
                Optional.of(ResourceLocation.withDefaultNamespace("the_end")), 128, 600);
        /** The defaults: no dimension gate, 64 blocks, 10 minutes' recent damage. */
        public static final Credit DEFAULT = new Credit(Optional.empty(), 64, 600);
    }

    /**
     * The age's capstone: its kind, the entity or advancement that completes
     * it, and the credit rule.
     */
    public record Capstone(String kind, Optional<ResourceLocation> entity,
                            Optional<ResourceLocation> advancement, Credit credit) {

        /**
         * A capstone object without "kind" reads as "entity". One without "credit" gets
         * Credit.DEFAULT, not DRAGON, so the dragon rule must be spelled out in the file.
         */
        public static final Codec<Capstone> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("kind", "entity").forGetter(Capstone::kind),
                ResourceLocation.CODEC.optionalFieldOf("entity").forGetter(Capstone::entity),
                ResourceLocation.CODEC.optionalFieldOf("advancement").forGetter(Capstone::advancement),
                Credit.CODEC.optionalFieldOf("credit", Credit.DEFAULT).forGetter(Capstone::credit)
        ).apply(i, Capstone::new));

        /**
         * Used when the age file has no capstone at all: kind "none", with neither entity nor
         * advancement.
         */
        public static final Capstone NONE = new Capstone("none", Optional.empty(), Optional.empty(), Credit.DEFAULT);
    }

    /**
     * Only number and name are required. The lists default to empty, reveals per spin to 1, and
     * the Optional fields stay empty when their key is absent.
     */
    public static final Codec<AgeDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("number").forGetter(AgeDef::number),
            Codec.STRING.fieldOf("name").forGetter(AgeDef::name),
            Capstone.CODEC.optionalFieldOf("capstone", Capstone.NONE).forGetter(AgeDef::capstone),
            ResourceLocation.CODEC.listOf().optionalFieldOf("dimensions_open", List.of()).forGetter(AgeDef::dimensionsOpen),
            ResourceLocation.CODEC.listOf().optionalFieldOf("held_advancements", List.of()).forGetter(AgeDef::heldAdvancements),
            Codec.STRING.optionalFieldOf("apotheosis_max_tier").forGetter(AgeDef::apotheosisMaxTier),
            Codec.INT.optionalFieldOf("pmmo_cap").forGetter(AgeDef::pmmoCap),
            ResourceLocation.CODEC.optionalFieldOf("kit_loot_table").forGetter(AgeDef::kitLootTable),
            Codec.INT.optionalFieldOf("wheel_reveals_per_spin", 1).forGetter(AgeDef::wheelRevealsPerSpin)
    ).apply(i, AgeDef::new));

    /** The default for an unauthored age number: named by numeral, no capstone, one reveal per spin. */
    public static AgeDef fallback(int n) {
        // These are the same defaults the codec gives a file holding only number and name; only
        // the name differs.
        return new AgeDef(n, "Age " + roman(n), Capstone.NONE, List.of(), List.of(),
                Optional.empty(), Optional.empty(), Optional.empty(), 1);
    }

    /**
     * Numerals cover only 1 to 4. Any other number, including 0 and negatives, prints in decimal,
     * e.g. roman(5) is "5".
     */
    public static String roman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> String.valueOf(n);
        };
    }

    /** The display title, e.g. "Age II: The Well". */
    public String title() {
        return "Age " + roman(number) + ": " + name;
    }
}
