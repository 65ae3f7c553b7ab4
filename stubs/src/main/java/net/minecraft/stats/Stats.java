// Stand-in for Minecraft's net.minecraft.stats.Stats (plain, for running the mod without the game).
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Minecraft's custom stat type is not registered in this stub; the other eight match it.
 */
public final class Stats {
    public static final StatType<Block> BLOCK_MINED = register("mined", BuiltInRegistries.BLOCK);
    public static final StatType<Item> ITEM_CRAFTED = register("crafted", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_USED = register("used", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_BROKEN = register("broken", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_PICKED_UP = register("picked_up", BuiltInRegistries.ITEM);
    public static final StatType<Item> ITEM_DROPPED = register("dropped", BuiltInRegistries.ITEM);
    public static final StatType<EntityType<?>> ENTITY_KILLED = register("killed", BuiltInRegistries.ENTITY_TYPE);
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = register("killed_by", BuiltInRegistries.ENTITY_TYPE);

    public static void bootstrap() {
    }

    private static <T> StatType<T> register(String name, Registry<T> registry) {
        return Registry.register(BuiltInRegistries.STAT_TYPE, name, new StatType<>(registry));
    }
}
