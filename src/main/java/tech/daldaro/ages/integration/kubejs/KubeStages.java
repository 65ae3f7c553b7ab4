package tech.daldaro.ages.integration.kubejs;

import java.util.Collection;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

/**
 * Soft-dependency boundary for KubeJS stages. Every method checks whether KubeJS is
 * loaded and only then calls into {@link KubeStagesImpl}; otherwise it returns a
 * neutral value: {@code false}, an empty set, or nothing is done.
 */
public final class KubeStages {

    /** Cached predicate: is KubeJS present. Decided on first query. */
    private static Boolean loaded;

    private KubeStages() {
    }

    // Soft-dependency predicate.

    /**
     * True when KubeJS is loaded, cached.
     */
    public static boolean available() {
        if (loaded == null) {
            loaded = ModList.get().isLoaded("kubejs");
        }
        return loaded;
    }

    // Queries and the push. Each guards unavailability and delegates to the implementation.

    /**
     * Whether this player holds the named stage, false when KubeJS is absent.
     */
    public static boolean has(Player player, String stage) {
        // Short-circuits, so KubeStagesImpl and its KubeJS imports are not loaded when KubeJS is
        // absent.
        return available() && KubeStagesImpl.has(player, stage);
    }

    /**
     * This player's current stages, empty when KubeJS is absent.
     */
    public static Set<String> all(Player player) {
        // Immutable empty set. Callers must not add to it.
        return available() ? KubeStagesImpl.all(player) : Set.of();
    }

    /**
     * Removes and adds the given stages, then syncs once. A no-op when KubeJS is
     * absent or there is nothing to change.
     */
    public static void apply(Player player, Collection<String> add, Collection<String> remove) {
        // Skips the call, and so the sync, when both lists are empty.
        if (available() && (!add.isEmpty() || !remove.isEmpty())) {
            KubeStagesImpl.apply(player, add, remove);
        }
    }
}
