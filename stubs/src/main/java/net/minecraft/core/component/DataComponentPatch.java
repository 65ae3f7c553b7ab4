// Stand-in for Minecraft's net.minecraft.core.component.DataComponentPatch (plain, for running the mod without the game).
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Changes to an item's default components: a value sets one, an empty Optional removes one. */
public record DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public DataComponentPatch {
        changes = Collections.unmodifiableMap(new LinkedHashMap<>(changes));
    }

    public static Builder builder() { return new Builder(); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return changes.entrySet(); }

    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public DataComponentPatch build() { return changes.isEmpty() ? EMPTY : new DataComponentPatch(changes); }
    }
}
