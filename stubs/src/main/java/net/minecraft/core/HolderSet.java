// Stand-in for Minecraft's net.minecraft.core.HolderSet (plain, for running the mod without the game).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
        public Named {
            contents = List.copyOf(contents);
        }

        public Stream<Holder<T>> stream() { return contents.stream(); }
        public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
