// Stand-in for Minecraft's net.minecraft.core.MappedRegistry (plain, for running the mod without the game).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

/** Insertion-ordered maps by id and by value, plus tags; with a default id, misses answer with that entry (e.g. air). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable String defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey == null ? null : ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // This registry has no frozen state, so it accepts registrations at any time, while the
        // game's registry throws once it is frozen.
        if (!entryKey.isFor(key)) throw new IllegalArgumentException("Key " + entryKey + " does not belong to registry " + key.location());
        if (byLocation.containsKey(entryKey.location()) || byValue.containsKey(value))
            throw new IllegalStateException("Duplicate registration in " + key.location() + ": " + entryKey.location());
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public synchronized @Nullable ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.key().location() : defaultKey;
    }

    @Override
    public synchronized Optional<T> getOptional(@Nullable ResourceLocation id) { return getHolder(id).map(Holder::value); }

    @Override
    public @Nullable T get(@Nullable ResourceLocation id) {
        return getOptional(id).orElseGet(() -> defaultKey == null ? null : getOptional(defaultKey).orElse(null));
    }

    @Override
    public synchronized Set<ResourceLocation> keySet() { return new LinkedHashSet<>(byLocation.keySet()); }

    @Override
    public synchronized Stream<T> stream() { return byLocation.values().stream().map(Holder::value).toList().stream(); }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }

    @Override
    public synchronized Optional<Holder.Reference<T>> getHolder(@Nullable ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)); }

    @Override
    public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public synchronized Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override
    public synchronized void setTags(Map<TagKey<T>, Set<ResourceLocation>> newTags) {
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new HashMap<>();
        tags.clear();
        newTags.forEach((tag, ids) -> {
            List<Holder<T>> members = new ArrayList<>();
            for (ResourceLocation id : ids) {
                Holder.Reference<T> ref = byLocation.get(id);
                if (ref == null) continue;
                members.add(ref);
                perHolder.computeIfAbsent(ref, r -> new ArrayList<>()).add(tag);
            }
            tags.put(tag, new HolderSet.Named<>(tag, members));
        });
        for (Holder.Reference<T> ref : byLocation.values()) ref.bindTags(perHolder.getOrDefault(ref, List.of()));
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
