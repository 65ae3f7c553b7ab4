// Stand-in for Minecraft's net.minecraft.world.scores.Objective (plain, for running the mod without the game).
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

/** A named scoreboard column with a display name. */
public class Objective {
    private Component displayName;

    public Objective(Component displayName) { this.displayName = displayName; }

    public Component getDisplayName() { return displayName; }
    public void setDisplayName(Component name) { this.displayName = name; }
}
