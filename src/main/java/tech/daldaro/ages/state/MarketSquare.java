/*
 * Stores one dimension id, a center block and a width, with width defaulting to 64 when absent.
 * From these it derives inclusive x and z bounds, which drive a containment test, a keyed
 * description map and a one-line text summary.
 */
package tech.daldaro.ages.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * The market square's frame, persisted so it survives restarts: a square box of the given width
 * centered on a block position in one dimension.
 */
public record MarketSquare(ResourceLocation dimension, BlockPos center, int width) {

    public static final int DEFAULT_WIDTH = 64;

    public static final Codec<MarketSquare> CODEC = RecordCodecBuilder.<MarketSquare>create(i -> i.group(
                            ResourceLocation.CODEC
                                    .fieldOf("dimension")
                                    .forGetter(MarketSquare::dimension),
                            BlockPos.CODEC.fieldOf("center").forGetter(MarketSquare::center),
                            Codec.INT
                                    .optionalFieldOf("width", DEFAULT_WIDTH)
                                    .forGetter(MarketSquare::width))
            .apply(i, MarketSquare::new));

    /**
     * Width 64 around x 100 gives 68..131, which is 64 columns. Odd width 5 around 0 gives -2..2.
     * Width 0 gives 0..0, because (0 - 1) / 2 truncates to 0.
     */
    public int minX() {
        return center.getX() - width / 2;
    }

    public int maxX() {
        return center.getX() + (width - 1) / 2;
    }

    public int minZ() {
        return center.getZ() - width / 2;
    }

    public int maxZ() {
        return center.getZ() + (width - 1) / 2;
    }

    /** In bounds: same dimension plus (x, z) within the square's footprint (y is not checked). */
    public boolean contains(ResourceLocation dim, BlockPos pos) {
        // The dimension must match and both bounds are inclusive, so a block at maxX is still
        // inside.
        return dimension.equals(dim)
                && pos.getX() >= minX()
                && pos.getX() <= maxX()
                && pos.getZ() >= minZ()
                && pos.getZ() <= maxZ();
    }

    /** Structured shape: dimension, center (x/y/z), width, bounds. */
    public Map<String, Object> describe() {
        // A LinkedHashMap keeps the keys in insertion order for output.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dimension", dimension.toString());
        m.put("x", center.getX());
        m.put("y", center.getY());
        m.put("z", center.getZ());
        m.put("width", width);
        m.put("min_x", minX());
        m.put("max_x", maxX());
        m.put("min_z", minZ());
        m.put("max_z", maxZ());
        return m;
    }

    public String summary() {
        // This text uses the same derived bounds as contains, so the printed box matches what is
        // tested.
        return dimension + " center " + center.getX() + ", " + center.getY() + ", " + center.getZ() + ", box x "
                + minX() + ".." + maxX() + " z " + minZ() + ".." + maxZ();
    }
}
