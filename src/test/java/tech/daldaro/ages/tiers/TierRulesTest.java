/*
 * Checks how raw tier files resolve against the age and mod taken from their path, then the rules
 * TierIndex.build applies when indexing tiers, then Gate.locked. build takes the tiers, a tag
 * lookup, an item lookup and the set of never-gated items, and exposes the kept tiers, the tier of
 * each item, and warnings. Gate.locked combines an index, a Gate.View of the current age and open
 * previews, an item and a grant predicate.
 */
package tech.daldaro.ages.tiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** Tier files resolving against their path, the index build rules, and the gate. */
class TierRulesTest {

    private static Tier.Raw raw(String json) {
        return Tier.Raw.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    private static Tier tier(String id, int age, String... inline) {
        // Each tier's item tag is ages:tiers/<id>, and the varargs are parsed as its inline items;
        // the mod is always "m" and the lane "none".
        return new Tier(id, age, "m", id, "none", ResourceLocation.parse("ages:tiers/" + id),
                List.of(inline).stream().map(ResourceLocation::parse).toList(), List.of(), "", true, 1);
    }

    @Test
    void rawTierTakesAgeAndModFromThePathUnlessTheFileSaysOtherwise() {
        // Only the id is given, so the path supplies age 2 and mod create, and the items tag,
        // name, lane and preview take their defaults.
        Tier fromPath = raw("{\"id\": \"create/kinetics\"}").resolve(Optional.of(2), Optional.of("create"));
        assertEquals(2, fromPath.age());
        assertEquals("create", fromPath.mod());
        assertEquals(ResourceLocation.parse("ages:tiers/create/kinetics"), fromPath.items());
        assertEquals("create/kinetics", fromPath.name());
        assertEquals("none", fromPath.lane());
        assertTrue(fromPath.preview());

        // Values in the file win over the path, and "#c:ingots" loses its "#" to become the tag
        // c:ingots.
        Tier explicit = raw("{\"id\": \"mekanism/base\", \"age\": 3, \"mod\": \"mek\", \"items\": \"#c:ingots\","
                + " \"preview\": false}").resolve(Optional.of(2), Optional.of("other"));
        assertEquals(3, explicit.age());
        assertEquals("mek", explicit.mod());
        assertEquals(ResourceLocation.parse("c:ingots"), explicit.items());
        assertFalse(explicit.preview());

        // With no path parts the age is 0, and the mod is the id's first segment, "ae2".
        Tier bare = raw("{\"id\": \"ae2/storage\"}").resolve(Optional.empty(), Optional.empty());
        assertEquals(0, bare.age());
        assertEquals("ae2", bare.mod(), "the mod falls back to the id's first segment");
    }

    @Test
    void indexDropsBadAgesKeepsFirstIdLowestAgeAndNeverGatedWins() {
        // Only tier b has tag members: shared, stone and b_only.
        Map<ResourceLocation, Collection<String>> tags = Map.of(
                ResourceLocation.parse("ages:tiers/b"), List.of("shared", "stone", "b_only"));
        // The item lookup returns empty for "missing" and the path otherwise; stone is never
        // gated.
        TierIndex<String> index = TierIndex.build(
                List.of(tier("b", 3), tier("a", 2, "x:shared", "x:missing"), tier("a", 4, "x:other"),
                        tier("z", 5, "x:z"), tier("c", 1)),
                rl -> tags.getOrDefault(rl, List.of()),
                rl -> rl.getPath().equals("missing") ? Optional.empty() : Optional.of(rl.getPath()),
                Set.of("stone"));

        // z is dropped for age 5, and the second "a" for its repeated id, while c is kept though
        // it has no items.
        assertEquals(Set.of("a", "b", "c"), index.tiers().keySet());
        assertEquals(2, index.tier("a").orElseThrow().age(), "a duplicate id keeps the first (lowest age)");
        // shared is in b (age 3) and in the kept a (age 2), so it goes to a.
        assertEquals("a", index.tierOf("shared").orElseThrow().id(), "an item in two tiers goes to the lowest age");
        assertEquals("b", index.tierOf("b_only").orElseThrow().id());
        assertTrue(index.tierOf("stone").isEmpty());
        assertTrue(index.isNeverGated("stone"));
        // other belonged only to the dropped duplicate of a, so it has no tier.
        assertTrue(index.tierOf("other").isEmpty());
        List<String> w = index.warnings();
        assertTrue(w.stream().anyMatch(s -> s.contains("tier z has age 5")), w.toString());
        assertTrue(w.stream().anyMatch(s -> s.contains("unknown item x:missing")), w.toString());
        assertTrue(w.stream().anyMatch(s -> s.contains("tier c resolves to no items")), w.toString());
        assertTrue(w.stream().anyMatch(s -> s.contains("never_gated wins")), w.toString());
    }

    @Test
    void gateOpensByAgePreviewOrGrant() {
        TierIndex<String> index = TierIndex.build(List.of(tier("late", 3, "x:drill")),
                rl -> List.of(), rl -> Optional.of(rl.getPath()), Set.of("dirt"));
        // View takes the current age and the set of open previews.
        Gate.View age2 = new Gate.View(2, Set.of());

        // A null grant predicate means no grants; drill's tier is age 3, so at age 2 it is locked.
        assertTrue(Gate.locked(index, age2, "drill", null));
        assertFalse(Gate.locked(index, age2, "drill", "drill"::equals), "a grant opens the item");
        assertFalse(Gate.locked(index, new Gate.View(2, Set.of("late")), "drill", null), "an open preview");
        assertFalse(Gate.locked(index, new Gate.View(3, Set.of()), "drill", null), "the tier's age");
        assertFalse(Gate.locked(index, Gate.View.AGE_ONE, "dirt", null), "never gated");
        assertFalse(Gate.locked(index, Gate.View.AGE_ONE, "stick", null), "ungated");
    }
}
