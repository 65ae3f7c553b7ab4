package tech.daldaro.ages.ascension;

/**
 * The vote's arithmetic, kept free of Minecraft types.
 */
public final class VoteMath {

    private VoteMath() {
    }

    /** Smallest count reaching {@code threshold} of {@code active}, at least 1;
        0 when nobody is active. */
    public static int needed(int active, double threshold) {
        if (active <= 0) return 0;
        // The small epsilon stops rounding noise from pushing ceil up a whole vote. For example, a
        // product of 3.0000000000000004 still needs 3, not 4.
        return Math.max(1, (int) Math.ceil(threshold * active - 1e-9));
    }

    /** True when the credited count has reached the threshold. */
    public static boolean thresholdMet(int credited, int active, double threshold) {
        return active > 0 && credited >= needed(active, threshold);
    }

    /** True when {@code yes} is a strict majority of {@code active}. */
    public static boolean passes(int yes, int active) {
        return active > 0 && yes * 2 > active;
    }

    /** True when the vote can no longer pass: {@code no} is so many that a
        majority of {@code active} is out of reach. */
    public static boolean fails(int no, int active) {
        // Once no is at least half, yes can reach at most active − no, which is never more than
        // half. Example: 5 active with 3 no leaves at most 2 yes.
        return active > 0 && no * 2 >= active;
    }
}
