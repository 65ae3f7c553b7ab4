// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack (plain, for running the mod without the game).
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;

// A data or resource pack: an id, a title, its place in the stack, and the folders holding its data/ (or assets/) tree.
public class Pack {
    private final String id;
    private final Component title;
    private final Position position;
    private final boolean required;
    private final List<Path> roots;

    private Pack(String id, Component title, Position position, boolean required, List<Path> roots) {
        this.id = id;
        this.title = title;
        this.position = position;
        this.required = required;
        this.roots = List.copyOf(roots);
    }

    // A pack over one folder (a world data pack).
    public static Pack folder(String id, Component title, PackSource source, Position position, boolean required, Path root) {
        // The source is ignored and no pack.mcmeta is read, though Minecraft's pack keeps its
        // source and needs that file.
        return new Pack(id, title, position, required, List.of(root));
    }

    // A pack over every classpath entry holding <subdir>/<type dir>; an empty subdir means the entries' roots.
    public static Pack classpath(String id, String subdir, PackType type, Component title, PackSource source,
                                 Position position, boolean required) {
        String prefix = subdir == null || subdir.isEmpty() ? "" : subdir.replaceAll("^/+|/+$", "") + "/";
        List<Path> roots = new ArrayList<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> urls = (cl == null ? Pack.class.getClassLoader() : cl).getResources(prefix + type.getDirectory());
            while (urls.hasMoreElements()) {
                Path typeDir = toPath(urls.nextElement().toURI());
                if (typeDir != null && Files.isDirectory(typeDir) && typeDir.getParent() != null
                        && !roots.contains(typeDir.getParent())) roots.add(typeDir.getParent());
            }
        } catch (Exception e) {
            // no readable classpath entries: an empty pack
        }
        return new Pack(id, title, position, required, roots);
    }

    private static Path toPath(URI uri) throws IOException {
        if ("file".equals(uri.getScheme())) return Path.of(uri);
        if (!"jar".equals(uri.getScheme())) return null;
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(uri);
        }
        String s = uri.toString();
        return fs.getPath(s.substring(s.indexOf("!/") + 1));
    }

    public String getId() { return id; }

    public Component getTitle() { return title; }

    public Position getDefaultPosition() { return position; }

    public boolean isRequired() { return required; }

    public List<Path> roots() { return roots; }

    @Override
    public String toString() { return id; }

    public enum Position { TOP, BOTTOM }
}
