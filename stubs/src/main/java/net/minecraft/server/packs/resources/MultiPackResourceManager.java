// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager (plain, for running the mod without the game).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;

// A stack of packs, bottom first; files in later packs replace earlier ones.
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Pack> packs;

    public MultiPackResourceManager(PackType type, List<Pack> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    public List<Pack> packs() { return packs; }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // Keys are ordered by their "namespace:path" text, namespace first, while the game's
        // ResourceLocation ordering compares the path first.
        Map<ResourceLocation, Resource> found = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));
        String dir = path.replaceAll("^/+|/+$", "");
        for (Pack pack : packs) {
            for (Path root : pack.roots()) {
                Path typeDir = root.resolve(type.getDirectory());
                if (!Files.isDirectory(typeDir)) continue;
                try (Stream<Path> namespaces = Files.list(typeDir)) {
                    for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                        String ns = nsDir.getFileName().toString().replace("/", "");
                        Path base = nsDir.resolve(dir);
                        if (!Files.isDirectory(base)) continue;
                        try (Stream<Path> files = Files.walk(base)) {
                            files.filter(Files::isRegularFile).forEach(f -> {
                                String rel = base.relativize(f).toString().replace('\\', '/');
                                ResourceLocation loc = ResourceLocation.tryParse(ns + ":" + (dir.isEmpty() ? rel : dir + "/" + rel));
                                if (loc != null && filter.test(loc)) found.put(loc, new Resource(pack.getId(), f));
                            });
                        }
                    }
                } catch (IOException e) {
                    // an unreadable folder contributes nothing
                }
            }
        }
        return found;
    }
}
