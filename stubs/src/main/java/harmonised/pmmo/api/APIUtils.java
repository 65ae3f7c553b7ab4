// Stand-in for PMMO's APIUtils: skill XP per player (a level per 100 XP), awarded unless the XpEvent is cancelled.
package harmonised.pmmo.api;

import harmonised.pmmo.api.events.XpEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

public final class APIUtils {
    private static final Map<UUID, Map<String, Long>> XP = new HashMap<>();

    private APIUtils() {}

    public static long getLevel(String skill, Player player) {
        // This stub counts a flat 100 XP per level, whereas PMMO derives levels from its
        // configured XP curve.
        return XP.getOrDefault(player.getUUID(), Map.of()).getOrDefault(skill, 0L) / 100;
    }

    public static boolean addXp(String skill, Player player, long amount) {
        Map<String, Long> xp = XP.computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        long end = xp.getOrDefault(skill, 0L) + amount;
        if (NeoForge.EVENT_BUS.post(new XpEvent(player, skill, end / 100)).isCanceled()) return false;
        xp.put(skill, end);
        return true;
    }
}
