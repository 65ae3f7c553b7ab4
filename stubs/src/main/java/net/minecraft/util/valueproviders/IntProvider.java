// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProvider (plain, for running the mod without the game).
package net.minecraft.util.valueproviders;

/**
 * Offers no way to sample a value, unlike Minecraft's IntProvider.
 */
public abstract class IntProvider {
}
