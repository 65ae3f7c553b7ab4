package tech.daldaro.ages.net;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import tech.daldaro.ages.casino.Casino;
import tech.daldaro.ages.casino.RebuyPayload;
import tech.daldaro.ages.client.ClientAgesState;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.warzone.ExtractionPayload;

/**
 * Registers the mod's payloads: state sync and extraction to the client,
 * rebuy requests to the server. Handlers run on the main thread.
 */
@EventBusSubscriber(modid = "daldaro")
public final class AgesNetwork {
    /** Wire protocol version. */
    public static final String PROTOCOL = "1";

    private AgesNetwork() {
    }

    @SubscribeEvent
    static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must register the same PROTOCOL. Change it whenever any payload's
        // encoding changes.
        var registrar = event.registrar(PROTOCOL);
        // Each handler passes its work to enqueueWork so that it runs on the main thread.
        registrar.playToClient(StateSyncPayload.TYPE, StateSyncPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientAgesState.apply(payload.snapshot())));
        registrar.playToClient(ExtractionPayload.TYPE, ExtractionPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientAgesState.applyExtraction(payload)));
        registrar.playToServer(RebuyPayload.TYPE, RebuyPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // A rebuy happens only for a server player. Any other sender is ignored.
                    if (ctx.player() instanceof ServerPlayer player) {
                        Casino.rebuy(player);
                    }
                }));
    }

    /** Push the current snapshot to one player. */
    public static void sendState(ServerPlayer player) {
        // A fresh snapshot is built for each call.
        PacketDistributor.sendToPlayer(player, new StateSyncPayload(AgesServer.snapshot(player.server)));
    }

    /** Push the current snapshot to every connected player. */
    public static void sendStateToAll(MinecraftServer server) {
        // One snapshot is built and shared by every recipient, so all players get the same state.
        PacketDistributor.sendToAllPlayers(new StateSyncPayload(AgesServer.snapshot(server)));
    }
}
