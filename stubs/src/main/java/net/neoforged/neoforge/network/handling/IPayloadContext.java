// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (what a payload handler gets: the player and the main thread).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);

    // The sending player on the server; the local player on the client.
    Player player();
}
