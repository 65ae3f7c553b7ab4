// Stand-in for FML's net.neoforged.fml.config.ModConfig (one registered config file of a mod).
package net.neoforged.fml.config;

import java.nio.file.Path;

public final class ModConfig {
    public enum Type { COMMON, SERVER, CLIENT, STARTUP }

    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(IConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public Path load(Path configDir) {
        Path file = configDir.resolve(fileName);
        spec.load(file);
        return file;
    }
}
