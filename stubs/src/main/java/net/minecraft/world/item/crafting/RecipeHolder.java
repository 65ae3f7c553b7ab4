// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder (plain, for running the mod without the game).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {
    @Override public String toString() { return id.toString(); }
}
