// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs (plain, for running the mod without the game).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = tab("ingredients");

    private static ResourceKey<CreativeModeTab> tab(String path) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(path));
        // Registers a tab without title, icon or items, unlike the game's tabs.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key, new CreativeModeTab());
        return key;
    }
}
