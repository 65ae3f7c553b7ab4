// Stand-in for Minecraft's net.minecraft.world.scores.criteria.ObjectiveCriteria (plain, for running the mod without the game).
package net.minecraft.world.scores.criteria;

/** What drives an objective's scores; DUMMY is set only by commands and code. */
public record ObjectiveCriteria(String name) {
    public enum RenderType { INTEGER, HEARTS }

    public static final ObjectiveCriteria DUMMY = new ObjectiveCriteria("dummy");
}
