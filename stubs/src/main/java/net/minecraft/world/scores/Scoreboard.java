// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard (plain, for running the mod without the game).
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.jetbrains.annotations.Nullable;

/** Objectives by name. */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Collection<Objective> getObjectives() { return objectives.values(); }

    @Nullable public Objective getObjective(@Nullable String name) { return name == null ? null : objectives.get(name); }

    /**
     * Keeps only displayName, while Minecraft's Objective also stores the criteria, render type,
     * auto-update flag and number format.
     */
    public Objective addObjective(String name, ObjectiveCriteria criteria, Component displayName,
                                  ObjectiveCriteria.RenderType renderType, boolean displayAutoUpdate, @Nullable Object numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective(displayName);
        objectives.put(name, o);
        return o;
    }
}
