// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller (plain, for running the mod without the game).
package net.minecraft.util.profiling;

/**
 * Declares no methods here; Minecraft's declares push, pop and others.
 */
public interface ProfilerFiller {
}
