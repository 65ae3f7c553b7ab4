// Stand-in for KubeJS's StageEvents (where a player's stages are found).
package dev.latvian.mods.kubejs.stages;

import net.minecraft.world.entity.player.Player;

public final class StageEvents {
    public static Stages get(Player player) { return new Stages(player); }
}
