package tech.daldaro.ages.casino;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;

/**
 * Where the casino's money is written down, in two tiers:
 *
 * <ul>
 * <li>{@link AgesState#casinoOwed} — money owed to a player, paid out on login.</li>
 * <li>{@link AgesState#casinoLive} — stacks seated at a table right now. If these are still
 *   recorded after a shutdown, they are moved into the owed balance.</li>
 * </ul>
 */
public final class CasinoLedger {
    private CasinoLedger() {
    }

    /** One line in the Minecraft log and the event log. */
    public static void log(MinecraftServer server, String op, String player, @Nullable UUID uuid,
                           long delta, @Nullable BlockPos pos, String note) {
        // A positive delta prints as "+50c" and a negative one as "-50c". Zero prints as "0c".
        Ages.LOG.info("[casino] {} {} {}{}c at {} : {}", op, player,
                delta > 0 ? "+" : "", delta, pos == null ? "-" : pos.toShortString(), note);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("op", op);
        data.put("player", player);
        if (uuid != null) data.put("uuid", uuid.toString());
        data.put("delta", delta);
        if (pos != null) data.put("pos", pos.toShortString());
        data.put("note", note);
        EventLog.event(server, "casino", data);
    }

    // --- the persistent owed balance -------------------------------------------------------------

    public static void owe(MinecraftServer server, UUID uuid, long amount) {
        // Zero or negative amounts are ignored, so `owe` can only raise a balance.
        if (amount <= 0) return;
        AgesState s = AgesServer.state(server);
        // Adds to what is already owed: 100 owed plus `owe(40)` leaves 140.
        s.casinoOwed.merge(uuid, amount, Long::sum);
        s.setDirty();
    }

    /**
     * Replaces the written-down live stacks, skipping the write when nothing changed. Returns
     * whether anything was written.
     */
    public static boolean setLive(MinecraftServer server, Map<UUID, Long> live) {
        AgesState s = AgesServer.state(server);
        // An unchanged map returns early so the state is not marked dirty for nothing.
        if (s.casinoLive.equals(live)) return false;
        s.casinoLive.clear();
        s.casinoLive.putAll(live);
        s.setDirty();
        return true;
    }

    /** Moves every recorded live stack into the owed balance, logging each one. */
    public static void orphanLive(MinecraftServer server) {
        AgesState s = AgesServer.state(server);
        if (s.casinoLive.isEmpty()) return;
        // Each live stack is added on top of any existing owed amount. Live is cleared afterwards,
        // so a second call finds nothing and does nothing.
        for (Map.Entry<UUID, Long> e : s.casinoLive.entrySet()) {
            long amount = e.getValue();
            s.casinoOwed.merge(e.getKey(), amount, Long::sum);
            log(server, "orphaned", e.getKey().toString(), e.getKey(), amount, null,
                    "table state lost with the last shutdown; owed");
        }
        s.casinoLive.clear();
        s.setDirty();
    }

    /** Pays out {@code player}'s owed balance; whatever cannot be paid stays owed. */
    public static void settle(ServerPlayer player) {
        MinecraftServer server = player.server;
        AgesState s = AgesServer.state(server);
        Long owed = s.casinoOwed.get(player.getUUID());
        // A missing or non-positive entry means nothing is owed.
        if (owed == null || owed <= 0) return;
        // Without coin support available, the owed balance waits.
        if (!Coins.available()) return;
        long before = Coins.walletBalance(player);
        Coins.Paid paid = Coins.pay(player, owed);
        long left = paid.unpaid();
        // With 500 owed and 320 paid, 180 stays owed. A full payment removes the entry, so only
        // positive balances remain.
        if (left > 0) {
            s.casinoOwed.put(player.getUUID(), left);
        } else {
            s.casinoOwed.remove(player.getUUID());
        }
        s.setDirty();
        CasinoBridge.flush(server, true);
        log(server, "settled", player.getGameProfile().getName(), player.getUUID(), paid.total(), null,
                "owed " + owed + "; wallet " + before + " -> " + Coins.walletBalance(player)
                        + (paid.bank() > 0 ? ", bank +" + paid.bank() : "")
                        + (left > 0 ? ", still owed " + left : ""));
        // The log line is written even when nothing was paid, but the player is only told when
        // something was.
        if (paid.total() > 0) {
            player.displayClientMessage(Component.translatable("ages.casino.settled",
                    paid.total(), paid.wallet(), paid.bank()).withStyle(ChatFormatting.GOLD), false);
        }
    }

    // --- totals ----------------------------------------------------------------------------------

    public static long liveTotal(MinecraftServer server) {
        // The sum over every player's recorded live stack, as a long.
        return AgesServer.state(server).casinoLive.values().stream().mapToLong(Long::longValue).sum();
    }

    public static long owedTotal(MinecraftServer server) {
        return AgesServer.state(server).casinoOwed.values().stream().mapToLong(Long::longValue).sum();
    }
}
