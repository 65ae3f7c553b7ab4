// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimplePreparableReloadListener (plain, for running the mod without the game).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(ResourceManager manager, Executor backgroundExecutor, Executor gameExecutor) {
        // Unlike Minecraft, no preparation barrier separates prepare from apply; both get an
        // inactive profiler.
        return CompletableFuture.supplyAsync(() -> prepare(manager, InactiveProfiler.INSTANCE), backgroundExecutor)
                .thenAcceptAsync(prepared -> apply(prepared, manager, InactiveProfiler.INSTANCE), gameExecutor);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
