// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (plain, for running the mod without the game).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {}
