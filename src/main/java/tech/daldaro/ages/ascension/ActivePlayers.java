package tech.daldaro.ages.ascension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.server.AgesServer;
import tech.daldaro.ages.state.AgesState;

/**
 * Who counts: a player is active when seen within {@code active_days} (the last-seen
 * timestamps in {@link AgesState}), unless marked as an observer.
 */
public final class ActivePlayers {

    private ActivePlayers() {
    }

    /** The active players, in a stable order (by UUID). */
    public static Set<UUID> active(MinecraftServer server) {
        AgesState state = AgesServer.state(server);
        // The long literal keeps the product in long arithmetic; 14 active days puts the cutoff
        // 1,209,600,000 ms before now.
        long cutoff = System.currentTimeMillis() - AgesConfig.ACTIVE_DAYS.get() * 86_400_000L;
        Set<UUID> out = new LinkedHashSet<>();
        // Sorting by UUID fixes the order and the LinkedHashSet keeps it, so names and counts come
        // out the same way on every call.
        state.lastSeen.entrySet().stream()
                .filter(e -> e.getValue() >= cutoff)
                .map(Map.Entry::getKey)
                .sorted()
                .forEach(out::add);
        // Observers are removed after the recency filter, so an observer never counts, however
        // recently seen.
        out.removeAll(state.observers);
        return out;
    }

    /** Names for the players, in the given order: the online name, else the last known one,
     *  else the UUID. */
    public static List<String> names(MinecraftServer server, Collection<UUID> players) {
        List<String> out = new ArrayList<>(players.size());
        for (UUID u : players) {
            out.add(name(server, u));
        }
        return out;
    }

    public static String name(MinecraftServer server, UUID uuid) {
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getGameProfile().getName();
        }
        // The profile cache can be absent; then the UUID string stands in for the name.
        if (server.getProfileCache() != null) {
            return server.getProfileCache().get(uuid).map(p -> p.getName()).orElse(uuid.toString());
        }
        return uuid.toString();
    }
}
