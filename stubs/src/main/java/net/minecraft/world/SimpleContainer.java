// Stand-in for Minecraft's net.minecraft.world.SimpleContainer (plain, for running the mod without the game).
package net.minecraft.world;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        ItemStack[] arr = new ItemStack[size];
        Arrays.fill(arr, ItemStack.EMPTY);
        this.items = Arrays.asList(arr);
    }

    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items.set(slot, stack == null ? ItemStack.EMPTY : stack); }
    /**
     * Does nothing here, whereas Minecraft's SimpleContainer tells its registered listeners about
     * each change.
     */
    @Override public void setChanged() {}

    @Override public String toString() { return items.stream().filter(s -> !s.isEmpty()).toList().toString(); }
}
