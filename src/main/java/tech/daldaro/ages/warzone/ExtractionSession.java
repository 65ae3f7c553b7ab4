package tech.daldaro.ages.warzone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The live run below the bedrock, as an immutable value: every step returns a
 * new session.
 *
 * <p>Points are what is stored; marks are the payable result and are recomputed
 * from the points every time they are needed, so the HUD, the log and the
 * payout all use the same formula.
 */
public record ExtractionSession(
        long enteredAt,
        long lastEventAt,
        long lastTickAt,
        long activeMillis,
        long points,
        int deepestBand,
        Set<Long> chunks
) {
    /**
     * Only the three timestamps are required. The other fields fall back to zero or an empty set
     * when missing. The chunk list becomes a LinkedHashSet, which keeps insertion order and drops
     * duplicates.
     */
    public static final Codec<ExtractionSession> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("entered_at").forGetter(ExtractionSession::enteredAt),
            Codec.LONG.fieldOf("last_event_at").forGetter(ExtractionSession::lastEventAt),
            Codec.LONG.fieldOf("last_tick_at").forGetter(ExtractionSession::lastTickAt),
            Codec.LONG.optionalFieldOf("active_millis", 0L).forGetter(ExtractionSession::activeMillis),
            Codec.LONG.optionalFieldOf("points", 0L).forGetter(ExtractionSession::points),
            Codec.INT.optionalFieldOf("deepest_band", 0).forGetter(ExtractionSession::deepestBand),
            Codec.LONG.listOf().<Set<Long>>xmap(LinkedHashSet::new, List::copyOf)
                    .optionalFieldOf("chunks", Set.<Long>of()).forGetter(ExtractionSession::chunks)
    ).apply(i, ExtractionSession::new));

    public static ExtractionSession start(long now) {
        // lastEventAt starts at now, so a run that has just begun is not idle. The empty Set.of()
        // is immutable, which is why chunk() copies before adding.
        return new ExtractionSession(now, now, now, 0L, 0L, 0, Set.of());
    }

    /** Record an event: points up, the inactivity clock resets. */
    public ExtractionSession event(long now, long points) {
        // The points argument is added to the total. It resets the idle clock but leaves
        // lastTickAt alone.
        return new ExtractionSession(enteredAt, now, lastTickAt, activeMillis,
                this.points + points, deepestBand, chunks);
    }

    /**
     * Advance the clock to {@code now}. Time only counts if you have done
     * something (or arrived) inside the idle window: stand still too long and
     * the run is paused, not multiplying.
     */
    public ExtractionSession tick(long now, long idleMillis) {
        // Clamping at zero stops a wall clock that moved backwards from removing active time.
        long delta = Math.max(0L, now - lastTickAt);
        // Idleness is judged once per call, so an idle tick drops its whole delta.
        boolean idle = now - lastEventAt > idleMillis;
        return new ExtractionSession(enteredAt, lastEventAt, now,
                idle ? activeMillis : activeMillis + delta, points, deepestBand, chunks);
    }

    /** Depth multiplier tracks the deepest band reached, not where you stand. */
    public ExtractionSession deeper(int bandOrdinal) {
        // The deepest band only ever rises. Climbing back up keeps the deeper multiplier.
        return bandOrdinal <= deepestBand ? this
                : new ExtractionSession(enteredAt, lastEventAt, lastTickAt, activeMillis,
                        points, bandOrdinal, chunks);
    }

    /** First time in a chunk is worth a point; lingering is not. */
    public ExtractionSession chunk(long chunkKey, long now) {
        if (chunks.contains(chunkKey)) {
            return this;
        }
        Set<Long> c = new LinkedHashSet<>(chunks);
        c.add(chunkKey);
        // A new chunk also resets the idle clock, so exploring keeps time counting.
        return new ExtractionSession(enteredAt, now, lastTickAt, activeMillis,
                points + 1L, deepestBand, c);
    }

    public long activeMinutes() {
        // This rounds down, so 4 minutes 59 seconds counts as 4 and stays at x0.5.
        return activeMillis / 60_000L;
    }

    /** 0-5 min x0.5, 5-15 x1.0, 15-30 x1.5, 30+ x2.0. */
    public double timeMultiplier() {
        long m = activeMinutes();
        if (m < 5) {
            return 0.5;
        }
        if (m < 15) {
            return 1.0;
        }
        if (m < 30) {
            return 1.5;
        }
        return 2.0;
    }

    public double depthMultiplier() {
        return Warzones.Band.values()[Math.min(deepestBand, 2)].multiplier;
    }

    /** The live cash-out value now, capped at {@code cap}. */
    public long marks(long cap) {
        // For example, 7 points at x0.5 with a depth multiplier of 1.0 gives floor(3.5) = 3 marks.
        // The result is then limited to cap.
        return Math.min(cap, (long) Math.floor(points * timeMultiplier() * depthMultiplier()));
    }
}
