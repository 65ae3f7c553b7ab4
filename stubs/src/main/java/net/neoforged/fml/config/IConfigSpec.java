// Stand-in for FML's net.neoforged.fml.config.IConfigSpec (a config layout that can be loaded from a file).
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    // Reads the file (if present), corrects missing or bad values to their defaults, and writes it back.
    void load(Path file);
}
