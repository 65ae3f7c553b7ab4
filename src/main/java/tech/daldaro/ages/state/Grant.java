package tech.daldaro.ages.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

/**
 * A recorded grant: an optional count cap, where it came from and when it was made.
 */
public record Grant(Optional<Integer> countCap, String source, long at) {

    /**
     * A missing count_cap gives an empty cap, a missing source gives "unknown", and a missing at
     * gives 0.
     */
    public static final Codec<Grant> CODEC = RecordCodecBuilder.<Grant>create(i -> i.group(
                            Codec.INT
                                    .optionalFieldOf("count_cap")
                                    .forGetter(Grant::countCap),
                            Codec.STRING
                                    .optionalFieldOf("source", "unknown")
                                    .forGetter(Grant::source),
                            Codec.LONG
                                    .optionalFieldOf("at", 0L)
                                    .forGetter(Grant::at))
            .apply(i, Grant::new));

    /** A grant without a cap from the given source, stamped now. */
    public static Grant now(String source) {
        // The grant has no cap and is stamped with the current wall-clock time in epoch ms.
        return new Grant(Optional.empty(), source, System.currentTimeMillis());
    }
}
