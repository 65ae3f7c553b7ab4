// Stand-in for KubeJS's Stages (a player's stage names, kept on the player and synced to their client).
package dev.latvian.mods.kubejs.stages;

import dev.latvian.mods.kubejs.KubeJS;
import java.util.*;
import net.minecraft.world.entity.player.Player;

public class Stages {
    private final Player player;
    public Stages(Player player) { this.player = player; }
    private Set<String> stored() { return new LinkedHashSet<>(player.getData(KubeJS.STAGES)); }
    public boolean has(String stage) { return stored().contains(stage); }
    public Collection<String> getAll() { return stored(); }
    public boolean addNoUpdate(String stage) { return change(stage, true); }
    public boolean removeNoUpdate(String stage) { return change(stage, false); }

    private boolean change(String stage, boolean add) {
        Set<String> s = stored();
        if (add ? !s.add(stage) : !s.remove(stage)) return false;
        player.setData(KubeJS.STAGES, List.copyOf(s));
        return true;
    }

    public void sync() {
        // Unlike KubeJS, which sends the stages to the player's client, this stub only prints a
        // line on the server side.
        if (!player.level().isClientSide()) host.Out.line("[kubejs:sync_stages " + player.getGameProfile().getName() + "] " + String.join(", ", stored()));
    }
}
