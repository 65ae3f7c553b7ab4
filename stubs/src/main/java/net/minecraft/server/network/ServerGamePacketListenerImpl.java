// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (plain, for running the mod without the game).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

// Every packet sent is printed as one line ("[title NAME] text") and written to the connection.
public class ServerGamePacketListenerImpl {
    protected final MinecraftServer server;
    protected final Connection connection;
    public ServerPlayer player;
    private Vec3 lastGoodPosition = Vec3.ZERO;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player,
                                        CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    /**
     * Also prints each packet as a text line, which Minecraft's listener does not do.
     */
    public void send(Packet<?> packet) {
        String d = packet.describe();
        int space = d.indexOf(' ');
        host.Out.line("[" + (space < 0 ? d : d.substring(0, space)) + " " + player.getGameProfile().getName() + "] "
                + (space < 0 ? "" : d.substring(space + 1)));
        connection.send(packet);
    }

    public void tick() {
        if (player.hasDisconnected()) return;
        player.tick();
        resetPosition();
    }

    public void resetPosition() { lastGoodPosition = player.position(); }
}
