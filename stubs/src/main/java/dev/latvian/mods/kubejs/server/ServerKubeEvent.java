// Stand-in for KubeJS's ServerKubeEvent (a script event that carries the server).
package dev.latvian.mods.kubejs.server;

import net.minecraft.server.MinecraftServer;

public class ServerKubeEvent {
    private final MinecraftServer server;

    public ServerKubeEvent(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }
}
