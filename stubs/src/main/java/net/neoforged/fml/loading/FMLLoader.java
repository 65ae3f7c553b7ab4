// Stand-in for FML's net.neoforged.fml.loading.FMLLoader (reads the environment the host set).
package net.neoforged.fml.loading;

public final class FMLLoader {
    public static boolean isProduction() { return FMLEnvironment.production; }
}
