// Stand-in for Minecraft's net.minecraft.stats.StatType (plain, for running the mod without the game).
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class StatType<T> {
    private final Registry<T> registry;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(Registry<T> registry) { this.registry = registry; }

    public synchronized Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }

    public Registry<T> getRegistry() { return registry; }

    public ResourceLocation getKey() { return BuiltInRegistries.STAT_TYPE.getKey(this); }
}
