// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (a registry entry that is filled in when the registry event runs).
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private volatile T value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    // The registered value; looked up in the registry if the register event has not handed it over.
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        T v = value;
        if (v == null) {
            v = (T) BuiltInRegistries.registry(registryKey).get(id);
            value = Objects.requireNonNull(v, () -> "Registry entry not present: " + id);
        }
        return v;
    }

    void bind(T registered) { value = registered; }

    public ResourceLocation getId() { return id; }
}
