// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (plain, for running the mod without the game).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(r -> (HolderLookup.RegistryLookup<T>) entryKey -> entryKey.isFor(r.key()) ? r.getHolder(entryKey.location()) : Optional.empty());
    }

    static Frozen builtIn() {
        return new Frozen() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                // This is always present, because an unknown key makes an empty registry on the
                // spot, while the game's access returns an empty Optional for a key it lacks.
                return Optional.of((Registry<E>) BuiltInRegistries.registry((ResourceKey) key));
            }
        };
    }

    interface Frozen extends RegistryAccess {
    }
}
