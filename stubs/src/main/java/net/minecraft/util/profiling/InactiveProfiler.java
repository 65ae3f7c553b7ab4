// Stand-in for Minecraft's net.minecraft.util.profiling.InactiveProfiler (plain, for running the mod without the game).
package net.minecraft.util.profiling;

public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();
}
