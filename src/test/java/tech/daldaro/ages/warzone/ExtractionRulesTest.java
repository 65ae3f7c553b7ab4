/*
 * Pins the run's scoring and the warzone rules through their public calls: each ExtractionSession
 * call returns the session the test carries forward, and the Warzones cases cover "@y<N" depth
 * rules and the mapping of Y levels to bands.
 */
package tech.daldaro.ages.warzone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** The run's clock, points and payout, and the warzone rules and depth bands. */
class ExtractionRulesTest {

    private static final long MIN = 60_000L;

    @Test
    void onlyActiveTimeCountsAndNewChunksPayOnce() {
        ExtractionSession s = ExtractionSession.start(0L).chunk(7L, 0L);
        ExtractionSession same = s.chunk(7L, 10L);
        assertSame(s, same, "lingering in a chunk is worth nothing");
        assertEquals(1L, s.points());

        // Ticks take (now, idle window): the span from 0 to 2 minutes fits inside the 3-minute
        // window and counts in full, while the gap from 2 to 10 minutes does not.
        s = s.tick(2 * MIN, 3 * MIN);
        assertEquals(2 * MIN, s.activeMillis());
        s = s.tick(10 * MIN, 3 * MIN);
        assertEquals(2 * MIN, s.activeMillis(), "idle past the window: the clock stops");
        // The event at 10 minutes restarts the clock, so the tick at 12 adds 2 minutes, for 4 in
        // all.
        s = s.event(10 * MIN, 99L).tick(12 * MIN, 3 * MIN);
        assertEquals(4 * MIN, s.activeMillis(), "an event restarts the clock");
    }

    @Test
    void marksMultiplyByTimeAndDeepestBandAndAreCapped() {
        // The expected figures imply a base of 100 from the event. Before five minutes it pays
        // half, 50. After 20 minutes with band 2 it pays 100 × 1.5 × 2.0 = 300, and marks(200)
        // stops at the cap of 200.
        ExtractionSession s = ExtractionSession.start(0L).event(0L, 100L);
        assertEquals(50L, s.marks(1000L), "under five minutes pays half");
        s = s.tick(20 * MIN, 30 * MIN).deeper(2).deeper(1);
        assertEquals(2, s.deepestBand(), "the deepest band reached is kept");
        assertEquals(300L, s.marks(1000L), "x1.5 time, x2.0 deep");
        assertEquals(200L, s.marks(200L));
    }

    @Test
    void zonesParseDimensionAndDepthRule() {
        // Spaces around the text are trimmed, and y<-56 is strict: -57 is inside, -56 is not.
        var zone = Warzones.parse(" minecraft:overworld@y<-56 ").orElseThrow();
        assertTrue(zone.contains(ResourceLocation.parse("minecraft:overworld"), -57));
        assertTrue(!zone.contains(ResourceLocation.parse("minecraft:overworld"), -56));
        assertEquals(Integer.MAX_VALUE, Warzones.parse("minecraft:the_nether").orElseThrow().belowY());
        // Malformed rules and an invalid dimension id give an empty Optional rather than throwing.
        assertTrue(Warzones.parse("minecraft:overworld@below-5").isEmpty());
        assertTrue(Warzones.parse("minecraft:overworld@y<deep").isEmpty());
        assertTrue(Warzones.parse("Bad Dim!").isEmpty());
    }

    @Test
    void bandsFollowTheConfiguredDepths() {
        // -80 opens MID, so -79 is the last SHALLOW level; -104 falls in DEEP.
        assertEquals(Warzones.Band.SHALLOW, Warzones.band(-79));
        assertEquals(Warzones.Band.MID, Warzones.band(-80));
        assertEquals(Warzones.Band.DEEP, Warzones.band(-104));
    }
}
