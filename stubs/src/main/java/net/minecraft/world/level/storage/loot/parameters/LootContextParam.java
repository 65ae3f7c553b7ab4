// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParam (plain, for running the mod without the game).
package net.minecraft.world.level.storage.loot.parameters;

/** A typed key for a value a loot roll may carry. */
public record LootContextParam<T>(String name) {
    @Override public String toString() { return "<parameter minecraft:" + name + ">"; }
}
