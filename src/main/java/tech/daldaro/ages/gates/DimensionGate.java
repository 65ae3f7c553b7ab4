package tech.daldaro.ages.gates;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.relic.RelicEvents;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.tiers.AgeDef;

/**
 * Dimension entry gating.
 *
 * <p>Each age lists the dimension ids that open in it. A dimension opens in the
 * <em>earliest</em> age claiming it; before that, travel into it is refused — the event is
 * cancelled server-side and the player gets a message.
 *
 * <p>Players for whom {@link RelicEvents#bypasses} holds are let through.
 */
@EventBusSubscriber(modid = "daldaro")
public final class DimensionGate {

    private DimensionGate() {
    }

    /**
     * @return the earliest age whose open dimensions list {@code dimension}, or 0 if
     *         no age claims it (then nothing is gated)
     */
    public static int opensIn(MinecraftServer server, ResourceLocation dimension) {
        for (int n = AgesState.MIN_AGE; n <= AgesState.MAX_AGE; n++) {
            if (AgesServer.tables().age(n).dimensionsOpen().contains(dimension)) {
                return n;
            }
        }
        return 0;
    }

    /** @return whether travel into {@code dimension} is permitted at the current age */
    public static boolean isOpen(MinecraftServer server, ResourceLocation dimension) {
        int opens = opensIn(server, dimension);
        // Zero means no age claims the dimension, so it is always open.
        return opens == 0 || opens <= AgesServer.state(server).currentAge;
    }

    @SubscribeEvent
    static void travel(EntityTravelToDimensionEvent event) {
        // Bypassing players skip the age check entirely, notice included.
        if (!(event.getEntity() instanceof ServerPlayer player) || RelicEvents.bypasses(player)) {
            return;
        }

        ResourceLocation target = event.getDimension().location();
        MinecraftServer server = player.server;
        if (isOpen(server, target)) {
            return;
        }

        // Cancellation is never rate-limited; only the message and log entry are.
        event.setCanceled(true);
        int opens = opensIn(server, target);
        // Notify at most once every 5 seconds per player.
        long now = System.currentTimeMillis();
        Long last = LAST_NOTICE.get(player.getUUID());
        // Strictly more than 5000 ms, so repeated attempts, as from staying in a portal, give one
        // notice per five seconds.
        if (last == null || now - last > 5_000L) {
            LAST_NOTICE.put(player.getUUID(), now);
            // opens is nonzero here because isOpen returned false, so it names an age between
            // MIN_AGE and MAX_AGE.
            AgeDef def = AgesServer.tables().age(opens);
            // true sends the message to the action bar instead of chat.
            player.displayClientMessage(Component.translatable(
                    "ages.dimension.closed", def.title())
                    .withStyle(ChatFormatting.RED), true);
            EventLog.event(server, "dimension_refused",
                    Map.of("player", player.getGameProfile().getName(),
                            "dimension", target.toString(), "opens_in", opens));
        }
    }

    /** The last refusal message time per player, to rate-limit the action-bar notice. */
    private static final Map<UUID, Long> LAST_NOTICE = new HashMap<>();
}
