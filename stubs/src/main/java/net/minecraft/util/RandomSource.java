// Stand-in for Minecraft's net.minecraft.util.RandomSource (plain, for running the mod without the game).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) { return new Simple(seed); }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    final class Simple extends Random implements RandomSource {
        Simple(long seed) { super(seed); }
    }
}
