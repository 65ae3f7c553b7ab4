// Stand-in for FML's net.neoforged.fml.loading.FMLPaths (game folder and the folders under it; the host sets the game folder).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static volatile Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return gameDir.resolve(relative); }

    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }
}
