// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource (plain, for running the mod without the game).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

// One file in one pack.
public record Resource(String sourcePackId, Path path) {
    public BufferedReader openAsReader() throws IOException { return Files.newBufferedReader(path, StandardCharsets.UTF_8); }
}
