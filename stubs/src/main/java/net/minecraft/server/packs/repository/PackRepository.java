// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository (plain, for running the mod without the game).
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;

// The packs known to the server (bottom first) and which of them are selected.
public class PackRepository {
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();
    private final List<Path> folders = new ArrayList<>();

    // Adds a pack at its default position; required packs are selected at once.
    public void addPack(Pack pack) {
        if (pack.getDefaultPosition() == Pack.Position.BOTTOM) {
            Map<String, Pack> copy = new LinkedHashMap<>();
            copy.put(pack.getId(), pack);
            available.forEach(copy::putIfAbsent);
            available.clear();
            available.putAll(copy);
        } else {
            available.remove(pack.getId());
            available.put(pack.getId(), pack);
        }
        if (pack.isRequired()) select(pack.getId());
    }

    // Adds every folder under dir as a selected world pack (file/<name>).
    public void addFolderPacks(Path dir) {
        if (!folders.contains(dir)) folders.add(dir);
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(Files::isDirectory).sorted().forEach(p -> {
                String id = "file/" + p.getFileName();
                if (available.containsKey(id)) return;
                addPack(Pack.folder(id, Component.literal(p.getFileName().toString()), PackSource.WORLD, Pack.Position.TOP, false, p));
                select(id);
            });
        } catch (IOException e) {
            // unreadable folder: no packs from it
        }
    }

    // As /reload does first: folders added under the pack folders since the start become selected packs.
    public void reload() {
        List.copyOf(folders).forEach(this::addFolderPacks);
    }

    private void select(String id) {
        if (selected.contains(id)) return;
        selected.add(id);
        List<String> order = new ArrayList<>(available.keySet());
        selected.sort((a, b) -> Integer.compare(order.indexOf(a), order.indexOf(b)));
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        for (Pack p : available.values()) {
            if (ids.contains(p.getId()) || p.isRequired()) selected.add(p.getId());
        }
    }

    public Collection<String> getAvailableIds() { return List.copyOf(available.keySet()); }

    public Collection<String> getSelectedIds() { return List.copyOf(selected); }

    // The selected packs, bottom first.
    public Collection<Pack> getSelectedPacks() { return selected.stream().map(available::get).toList(); }
}
