// Stand-in for Minecraft's net.minecraft.util.valueproviders.UniformInt (plain, for running the mod without the game).
package net.minecraft.util.valueproviders;

public class UniformInt extends IntProvider {
    private final int minInclusive, maxInclusive;

    private UniformInt(int minInclusive, int maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    /**
     * Only stores the bounds; there is no sampling here, unlike Minecraft's UniformInt.
     */
    public static UniformInt of(int minInclusive, int maxInclusive) { return new UniformInt(minInclusive, maxInclusive); }
}
