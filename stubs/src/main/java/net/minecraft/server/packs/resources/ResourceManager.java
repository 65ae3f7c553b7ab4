// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (plain, for running the mod without the game).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

// Read access to the merged files of the selected packs (a later pack wins).
public interface ResourceManager {
    // Every file under <type dir>/<ns>/<path>/ whose location passes the filter, by location.
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
