// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener (plain, for running the mod without the game).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    /**
     * No preparation barrier or profilers are passed here, unlike Minecraft's reload.
     */
    CompletableFuture<Void> reload(ResourceManager manager, Executor backgroundExecutor, Executor gameExecutor);
}
