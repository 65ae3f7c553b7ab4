// Stand-in for PMMO's XpEvent: posted before a player's skill XP moves; cancelling it keeps the XP.
package harmonised.pmmo.api.events;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class XpEvent extends PlayerEvent implements ICancellableEvent {
    public final String skill;
    private final long endLevel;

    public XpEvent(Player player, String skill, long endLevel) {
        super(player);
        this.skill = skill;
        this.endLevel = endLevel;
    }

    public long endLevel() { return endLevel; }
}
