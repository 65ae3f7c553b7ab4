package tech.daldaro.ages.tiers;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Is this item locked for this view? A pure function of the view and the tier
 * index. never_gated wins over every tier gate.
 */
public final class Gate {

    /**
     * Static functions only.
     */
    private Gate() {}

    /** The slice of the progression context the gate function needs. */
    public record View(int currentAge, Set<String> openPreviews) {

        /**
         * The starting view: age 1, no previews open.
         */
        public static final View AGE_ONE = new View(1, Set.of());
    }

    /** May the player see and use content from this tier? */
    public static boolean isTierOpen(Tier tier, View view) {
        // A tier is open either because its age has been reached or because its id is among the
        // open previews. A tier of age 3 is open at age 3 and above.
        return tier.age() <= view.currentAge() || view.openPreviews().contains(tier.id());
    }

    /**
     * The tier gating {@code item} for this view, or empty if it is open —
     * either because it is never gated, ungated, or its tier is open.
     */
    public static <K> Optional<Tier> lockingTier(TierIndex<K> index, View view, K item) {
        // Checked before the tier lookup so never_gated wins even when the item maps to a tier.
        if (index.isNeverGated(item)) {
            return Optional.empty();
        }
        return index.tierOf(item)
                .filter(t -> !isTierOpen(t, view));
    }

    /**
     * As {@link #lockingTier} but as a predicate: {@code granted} (may be null)
     * says which items have been granted despite their tier.
     */
    public static <K> boolean locked(TierIndex<K> index, View view, K item,
                                     @Nullable Predicate<K> granted) {
        Optional<Tier> t = lockingTier(index, view, item);
        if (t.isEmpty()) {
            return false;
        }
        // A null predicate grants nothing, so any locking tier locks.
        return granted == null || !granted.test(item);
    }
}
