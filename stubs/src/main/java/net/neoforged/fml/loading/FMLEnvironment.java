// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment (side and production flag; the host sets them at start).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static volatile Dist dist = Dist.DEDICATED_SERVER;
    public static volatile boolean production = false;
}
