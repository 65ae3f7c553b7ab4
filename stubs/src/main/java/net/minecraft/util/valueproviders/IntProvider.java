// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProvider (plain, for running the mod without the game).
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public abstract class IntProvider {
    public abstract int sample(RandomSource random);
}
