// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (plain, for running the mod without the game).
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The server's recipes by id; the host fills it when data packs load. */
public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byName.get(id)); }

    /** Swaps in a new set of recipes (a reload). */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> next = new LinkedHashMap<>();
        for (RecipeHolder<?> h : recipes) next.put(h.id(), h);
        byName = next;
    }
}
