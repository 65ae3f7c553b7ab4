package tech.daldaro.ages.warzone;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.config.AgesConfig;

/**
 * Dangerous areas, read from the warzone config list. A zone is a dimension
 * plus an optional "below this Y" limit; a bare dimension makes the whole
 * dimension a zone.
 */
public final class Warzones {
    private Warzones() {}

    public enum Band {
        SHALLOW(1.0, "shallow"),
        MID(1.5, "mid"),
        DEEP(2.0, "deep");

        public final double multiplier;
        public final String id;

        Band(double multiplier, String id) { this.multiplier = multiplier; this.id = id; }
    }

    /** One parsed rule; cached, re-parsed only when the config list object changes. */
    public record Zone(ResourceLocation dimension, int belowY) {
        public boolean contains(ResourceLocation dim, int y) {
            // Strict less-than. For "minecraft:overworld@y<0", y = -1 is inside and y = 0 is not.
            return dimension.equals(dim) && y < belowY;
        }
    }

    private static List<Zone> cached = List.of();
    private static List<? extends String> cachedSource = null;

    public static List<Zone> zones() {
        var source = AgesConfig.WARZONES.get();
        // The list is compared by identity, not content. A new list object from the config forces
        // a re-parse, even if its entries are equal. Entries changed inside the same list object
        // are not picked up.
        if (source != cachedSource) {
            var out = new ArrayList<Zone>();
            for (var entry : source) parse(entry).ifPresent(out::add);
            cached = List.copyOf(out);
            cachedSource = source;
        }
        return cached;
    }

    /** Accepts {@code <dim>@y<N} or a bare {@code <dim>} (whole dimension is hostile). */
    static Optional<Zone> parse(String entry) {
        String s = entry.trim();
        int at = s.indexOf('@');
        String dim = at < 0 ? s : s.substring(0, at);
        var id = ResourceLocation.tryParse(dim);
        if (id == null) {
            Ages.LOG.warn("[warzone] bad dimension in config: {}", entry);
            return Optional.empty();
        }
        // Integer.MAX_VALUE makes contains() true for every int y, so the whole dimension counts.
        if (at < 0) return Optional.of(new Zone(id, Integer.MAX_VALUE));
        // Spaces are stripped, so "@ y < 40" reads the same as "@y<40". Any rule other than "y<"
        // followed by an int is rejected.
        String rule = s.substring(at + 1).replace(" ", "");
        if (rule.startsWith("y<")) {
            try {
                return Optional.of(new Zone(id, Integer.parseInt(rule.substring(2))));
            } catch (NumberFormatException ignored) {
                // fall through to the warning
            }
        }
        Ages.LOG.warn("[warzone] bad rule in config (expected <dim>@y<N): {}", entry);
        return Optional.empty();
    }

    public static Optional<Zone> zoneAt(ResourceLocation dim, int y) {
        // The first matching zone in config order wins.
        for (var z : zones()) if (z.contains(dim, y)) return Optional.of(z);
        return Optional.empty();
    }

    public static boolean inside(ResourceLocation dim, int y) {
        return zoneAt(dim, y).isPresent();
    }

    public static boolean inside(Entity entity) {
        return inside(entity.level().dimension().location(), entity.blockPosition().getY());
    }

    public static boolean inside(Level level, BlockPos pos) {
        return inside(level.dimension().location(), pos.getY());
    }

    /** Depth band, from the warzone depth thresholds. */
    public static Band band(int y) {
        // DEEP is tested first, and both thresholds are inclusive. If the deep threshold is not
        // below the mid one, MID is never returned.
        if (y <= AgesConfig.WARZONE_DEEP_Y.get()) return Band.DEEP;
        if (y <= AgesConfig.WARZONE_MID_Y.get()) return Band.MID;
        return Band.SHALLOW;
    }
}
