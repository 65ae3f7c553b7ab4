// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (plain, for running the mod without the game).
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

/** The game's registries, one per key, created on first use (so any key, vanilla or NeoForge, works). */
public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<Item> ITEM = create(Registries.ITEM, "minecraft:air");
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, "minecraft:air");
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, "minecraft:pig");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = registry(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = registry(Registries.TRIGGER_TYPE);
    public static final Registry<StatType<?>> STAT_TYPE = registry(Registries.STAT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = registry(Registries.RECIPE_TYPE);

    static {
        DataComponents.bootstrap();
        SoundEvents.bootstrap();
        Stats.bootstrap();
        CriteriaTriggers.bootstrap();
    }

    /**
     * Any key gets a new empty registry on its first call, while the game has only its fixed set
     * of registries.
     */
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) { return create(key, null); }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultId) {
        synchronized (ALL) {
            return (Registry<T>) ALL.computeIfAbsent(key.location(), k -> new MappedRegistry<>(key, defaultId));
        }
    }
}
