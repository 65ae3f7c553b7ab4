// Stand-in for Minecraft's net.minecraft.world.scores.Objective (plain, for running the mod without the game).
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** A named scoreboard column with a display name. */
public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;
    private Component displayName;

    public Objective(String name, ObjectiveCriteria criteria, Component displayName) {
        this.name = name; this.criteria = criteria; this.displayName = displayName;
    }

    public String getName() { return name; }
    public ObjectiveCriteria getCriteria() { return criteria; }
    public Component getDisplayName() { return displayName; }
    public void setDisplayName(Component name) { this.displayName = name; }
}
