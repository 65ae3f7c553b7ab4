// Stand-in for Minecraft's net.minecraft.util.Mth (plain, for running the mod without the game).
package net.minecraft.util;

public final class Mth {
    public static int floor(double v) { return (int) Math.floor(v); }

    public static int ceil(double v) { return (int) Math.ceil(v); }

    public static double lerp(double delta, double a, double b) { return a + delta * (b - a); }
}
