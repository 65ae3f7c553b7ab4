// Stand-in for Minecraft's net.minecraft.locale.Language (plain, for running the mod without the game).
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Translations: every assets/<namespace>/lang/en_us.json on the classpath (directories and jars), merged in classpath order. */
public class Language {
    /**
     * Translations are read once, on the first getInstance call, from the en_us.json of every
     * namespace found on the classpath, and a later root overwrites an earlier one's key; the
     * game's Language instead holds whichever language was injected.
     */
    private static volatile Language instance;
    private final Map<String, String> entries;

    private Language(Map<String, String> entries) { this.entries = entries; }

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
            }
        }
        return instance;
    }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    /**
     * A missing key does not come back unchanged as in the game: a three-part minecraft key gets a
     * title-cased name, so item.minecraft.diamond_sword gives Diamond Sword.
     */
    public String getOrDefault(String key) { return getOrDefault(key, vanillaName(key)); }

    public boolean has(String key) { return entries.containsKey(key); }

    private static Map<String, String> load() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
            if (!entry.isEmpty()) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        for (ClassLoader loader : new ClassLoader[]{Thread.currentThread().getContextClassLoader(), Language.class.getClassLoader()}) {
            try {
                for (URL url : Collections.list(loader.getResources("assets"))) {
                    String s = url.toString();
                    if (s.startsWith("jar:file:")) roots.add(Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI()));
                    else if (s.startsWith("file:")) roots.add(Paths.get(url.toURI()).getParent());
                }
            } catch (Exception e) {
                // a loader that cannot list resources contributes nothing
            }
        }
        Map<String, String> entries = new LinkedHashMap<>();
        for (Path root : roots) {
            boolean archive = root.toString().endsWith(".jar") || root.toString().endsWith(".zip");
            if (!(archive ? Files.isRegularFile(root) : Files.isDirectory(root))) continue;
            try (FileSystem jar = archive ? FileSystems.newFileSystem(root) : null) {
                Path assets = (jar == null ? root : jar.getPath("/")).resolve("assets");
                if (!Files.isDirectory(assets)) continue;
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
                    for (Path ns : namespaces) {
                        Path file = ns.resolve("lang/en_us.json");
                        if (Files.isRegularFile(file))
                            JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet().forEach(e -> {
                                if (e.getValue().isJsonPrimitive()) entries.put(e.getKey(), e.getValue().getAsString());
                            });
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[Language] could not read " + root + ": " + e);
            }
        }
        return entries;
    }

    /** "item.minecraft.diamond_sword" -> "Diamond Sword" for vanilla keys; any other key stays as it is. */
    private static String vanillaName(String key) {
        String[] parts = key.split("\\.");
        if (parts.length != 3 || !parts[1].equals("minecraft")) return key;
        StringBuilder b = new StringBuilder();
        for (String word : parts[2].split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return b.length() > 0 ? b.toString() : key;
    }
}
