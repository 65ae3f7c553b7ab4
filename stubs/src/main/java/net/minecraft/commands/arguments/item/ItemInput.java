// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemInput (plain, for running the mod without the game).
package net.minecraft.commands.arguments.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;

public record ItemInput(Holder<Item> item, DataComponentPatch components) {
    public Item getItem() { return item.value(); }
}
