package tech.daldaro.ages.tiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import tech.daldaro.ages.state.AgesState;

/**
 * The tier index: item → tier and tier id → tier, plus the build warnings.
 * Immutable once built.
 *
 * <p>Generic over the item type; tag and item resolution are supplied by the
 * caller.</p>
 */
public final class TierIndex<K> {

    private final Map<String, Tier> tiers;
    private final Map<K, Tier> byItem;
    private final Set<K> neverGated;
    private final List<String> warnings;
    /** Tier id -> resolved item count. */
    private final Map<String, Integer> resolvedCounts;

    /**
     * Wraps the given collections read-only without copying. build passes in fresh collections it
     * no longer touches after this call.
     */
    private TierIndex(Map<String, Tier> tiers, Map<K, Tier> byItem, Set<K> neverGated,
                      List<String> warnings, Map<String, Integer> resolvedCounts) {
        this.tiers = Collections.unmodifiableMap(tiers);
        this.byItem = Collections.unmodifiableMap(byItem);
        this.neverGated = Collections.unmodifiableSet(neverGated);
        this.warnings = Collections.unmodifiableList(warnings);
        this.resolvedCounts = Collections.unmodifiableMap(resolvedCounts);
    }

    /**
     * The index before the first build: no tiers, nothing gated or never-gated, no warnings.
     */
    public static <K> TierIndex<K> empty() {
        return new TierIndex<>(Map.of(), Map.of(), Set.of(), List.of(), Map.of());
    }

    /**
     * Build the index. {@code tagResolver} expands a tag location into items,
     * {@code itemResolver} looks up a single item id. Rules:
     *
     * <ul>
     *   <li>tiers outside ages 1..4 are dropped, with a warning;</li>
     *   <li>a tier id defined twice keeps the first;</li>
     *   <li>an item in two tiers resolves to the LOWEST age, with a warning;</li>
     *   <li>never_gated wins over every gate: never-gated items are left out of
     *       the byItem map.</li>
     * </ul>
     *
     * Tiers are processed sorted by age, then by id.
     */
    public static <K> TierIndex<K> build(Collection<Tier> tiers,
                                         Function<ResourceLocation, Collection<K>> tagResolver,
                                         Function<ResourceLocation, Optional<K>> itemResolver,
                                         Collection<K> neverGated) {
        List<String> warnings = new ArrayList<>();
        Map<String, Tier> byId = new LinkedHashMap<>();
        Map<K, Tier> byItem = new HashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Set<K> never = new HashSet<>(neverGated);

        // Iterate lowest-age-first; a later (higher-age) assignment never
        // overwrites a lower one.
        List<Tier> sorted = new ArrayList<>(tiers);
        // Age first, then id, so the putIfAbsent below keeps the lowest age. At equal age the id
        // that sorts first wins: an item in "b" and "a", both age 2, stays with "a".
        sorted.sort(Comparator.comparingInt(Tier::age).thenComparing(Tier::id));

        for (Tier t : sorted) {
            // The range check runs before the duplicate check, so a dropped tier never claims its
            // id. A later in-range tier with that id is still kept.
            if (t.age() < AgesState.MIN_AGE || t.age() > AgesState.MAX_AGE) {
                warnings.add("tier " + t.id() + " has age " + t.age() + " (must be 1..4); dropped");
                continue;
            }
            // Because of the sort, the kept copy of a twice-defined id is the one with the lower
            // age.
            if (byId.containsKey(t.id())) {
                warnings.add("tier " + t.id() + " is defined twice; keeping the first");
                continue;
            }
            byId.put(t.id(), t);

            Collection<K> items;
            if (t.usesInlineList()) {
                items = new ArrayList<>();
                for (ResourceLocation itemId : t.itemList()) {
                    Optional<K> resolved = itemResolver.apply(itemId);
                    if (resolved.isPresent()) {
                        items.add(resolved.get());
                    } else {
                        warnings.add("tier " + t.id() + " lists unknown item " + itemId);
                    }
                }
            } else {
                items = tagResolver.apply(t.items());
            }
            // Counts items after resolution: unknown inline ids are not counted, but never-gated
            // items are.
            counts.put(t.id(), items.size());
            if (items.isEmpty()) {
                warnings.add("tier " + t.id() + " resolves to no items (tag " + t.items() + " missing or empty)");
            }
            for (K item : items) {
                if (never.contains(item)) {
                    // never_gated wins over every gate.
                    warnings.add("tier " + t.id() + " contains never_gated item " + item + "; never_gated wins");
                    continue;
                }
                // putIfAbsent keeps the earlier, lower-age tier.
                Tier prev = byItem.putIfAbsent(item, t);
                // A matching id means the item appeared twice in one tier's list or tag; that is
                // not warned about.
                if (prev != null && !prev.id().equals(t.id())) {
                    warnings.add("item " + item + " is in tiers " + prev.id() + " (age " + prev.age()
                            + ") and " + t.id() + " (age " + t.age() + "); lowest age wins");
                }
            }
        }
        return new TierIndex<>(byId, byItem, never, warnings, counts);
    }

    /** The tier gating this item, or empty if it is not gated. */
    public Optional<Tier> tierOf(K item) {
        return Optional.ofNullable(byItem.get(item));
    }

    public Optional<Tier> tier(String id) {
        return Optional.ofNullable(tiers.get(id));
    }

    public boolean isNeverGated(K item) {
        return neverGated.contains(item);
    }

    public Map<String, Tier> tiers() {
        return tiers;
    }

    public Map<K, Tier> byItem() {
        return byItem;
    }

    public List<String> warnings() {
        return warnings;
    }

    public Map<String, Integer> resolvedCounts() {
        return resolvedCounts;
    }

    public int size() {
        return tiers.size();
    }
}
