/*
 * Calls VoteMath's static functions on plain numbers. needed rounds the share up without letting
 * double error push an exact product up one, thresholdMet is false with no voters, and passes and
 * fails are checked on both sides of half.
 */
package tech.daldaro.ages.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The vote's arithmetic: threshold rounding, strict majority, early failure. */
class VoteMathTest {

    @Test
    void neededRoundsUpWithoutFloatingPointOvershoot() {
        assertEquals(0, VoteMath.needed(0, 0.6));
        assertEquals(1, VoteMath.needed(1, 0.1));
        assertEquals(3, VoteMath.needed(5, 0.6));
        // Rounding 0.6 * 10 straight up would give 7 from the double 6.000000000000001; the
        // expected answer is 6.
        assertEquals(6, VoteMath.needed(10, 0.6), "0.6 * 10 is 6.000000000000001 in doubles");
        assertTrue(VoteMath.thresholdMet(3, 5, 0.6));
        assertFalse(VoteMath.thresholdMet(2, 5, 0.6));
        assertFalse(VoteMath.thresholdMet(0, 0, 0.6));
    }

    @Test
    void passNeedsStrictMajorityAndFailureComesAtHalf() {
        assertTrue(VoteMath.passes(3, 5));
        assertFalse(VoteMath.passes(2, 4));
        // fails(2, 4) is true at exactly half, while fails(2, 5) is not.
        assertTrue(VoteMath.fails(2, 4));
        assertFalse(VoteMath.fails(2, 5));
        assertFalse(VoteMath.passes(0, 0));
    }
}
