package tech.daldaro.ages.integration.kubejs;

import dev.latvian.mods.kubejs.stages.StageEvents;
import dev.latvian.mods.kubejs.stages.Stages;

import java.util.Collection;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * The direct KubeJS stage calls. Package-private and reached only through
 * {@link KubeStages}, which checks that KubeJS is loaded first.
 */
final class KubeStagesImpl {

    private KubeStagesImpl() {
    }

    static boolean has(Player player, String stage) {
        return StageEvents.get(player).has(stage);
    }

    static Set<String> all(Player player) {
        // A copy, so the caller's set stays unchanged when apply alters the stages later.
        return Set.copyOf(StageEvents.get(player).getAll());
    }

    static void apply(Player player, Collection<String> add, Collection<String> remove) {
        // Change the stages without per-stage updates, then sync once.
        Stages stages = StageEvents.get(player);
        // Removes before adds, so a stage in both lists ends up held. In KubeBridge.push the lists
        // never overlap.
        for (String s : remove) stages.removeNoUpdate(s);
        for (String s : add) stages.addNoUpdate(s);
        // One sync after all changes, instead of one per stage.
        stages.sync();
    }
}
