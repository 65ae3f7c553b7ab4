// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe (plain, for running the mod without the game).
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/** A recipe: what it makes. */
public interface Recipe<T> {
    ItemStack getResultItem(HolderLookup.Provider registries);
}
