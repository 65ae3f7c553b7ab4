// Stand-in for Minecraft's net.minecraft.world.item.trading.ItemCost (plain, for running the mod without the game).
package net.minecraft.world.item.trading;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/** What a trade asks for: an item and a count. */
public record ItemCost(Holder<Item> item, int count) {
    public ItemCost(ItemLike item, int count) { this(item.asItem().builtInRegistryHolder(), count); }
}
