// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent (fired on the mod bus once per registry; entries go into the registry).
package net.neoforged.neoforge.registries;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private static final Set<ResourceKey<?>> KEYS = new LinkedHashSet<>();

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        if (this.registryKey.equals(registryKey)) Registry.register((Registry<T>) registry, name, valueSupplier.get());
    }

    static synchronized void noteKey(ResourceKey<?> key) { KEYS.add(key); }

    // Host: one RegisterEvent per registry a DeferredRegister listens for; blocks first, items second (block items look their blocks up).
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fireAll(IEventBus modBus) {
        Set<ResourceKey<?>> order = new LinkedHashSet<>(List.of(Registries.BLOCK, Registries.ITEM));
        synchronized (RegisterEvent.class) { order.addAll(KEYS); }
        // Events go only to blocks, items and the registries some DeferredRegister noted, whereas
        // NeoForge fires one for every registry.
        for (ResourceKey k : order) modBus.post(new RegisterEvent(k, BuiltInRegistries.registry(k)));
    }
}
