// Stand-in for Minecraft's net.minecraft.core.Registry (plain, for running the mod without the game).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable ResourceLocation getKey(T value);

    @Nullable T get(@Nullable ResourceLocation id);

    /** The entry itself, never a default. */
    Optional<T> getOptional(@Nullable ResourceLocation id);

    Set<ResourceLocation> keySet();

    Stream<T> stream();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Holder<T> wrapAsHolder(T value);

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    /** Host binds tags after (re)load: every tag's member ids; unknown ids are skipped. */
    void setTags(Map<TagKey<T>, Set<ResourceLocation>> tags);

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default Codec<T> byNameCodec() { return idCodec(this::getOptional, this::getKey); }

    default Codec<Holder<T>> holderByNameCodec() {
        return idCodec(id -> getHolder(id).map(h -> h), h -> h.unwrapKey().map(ResourceKey::location).orElseGet(() -> getKey(h.value())));
    }

    private <V> Codec<V> idCodec(Function<ResourceLocation, Optional<V>> lookup, Function<V, ResourceLocation> id) {
        return ResourceLocation.CODEC.comapFlatMap(
                location -> lookup.apply(location).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key().location() + ": " + location)),
                value -> {
                    ResourceLocation location = id.apply(value);
                    // An id-less value encodes as minecraft:unregistered here, while the game's
                    // by-name codecs return an error result for a value with no registry entry.
                    return location != null ? location : ResourceLocation.withDefaultNamespace("unregistered");
                });
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }
}
