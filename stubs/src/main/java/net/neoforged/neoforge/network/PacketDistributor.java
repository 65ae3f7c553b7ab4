// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (sends payloads through the players' connections).
package net.neoforged.neoforge.network;

import java.util.Objects;

import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    /**
     * Each extra payload is sent here as a separate custom payload packet, whereas NeoForge sends
     * several payloads from one call together in a single bundle packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(new ClientboundCustomPayloadPacket(payload));
        for (CustomPacketPayload p : payloads) player.connection.send(new ClientboundCustomPayloadPacket(p));
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = Objects.requireNonNull(ServerLifecycleHooks.getCurrentServer(),
                "Cannot send clientbound payloads when no server is running");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }
}
