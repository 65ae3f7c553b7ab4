// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (plain, for running the mod without the game).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), then 4 armour slots (36-39), then the offhand (40). */
public class Inventory implements Container {
    public final List<ItemStack> items = filled(36);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.EMPTY);
        return Arrays.asList(a);
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override public ItemStack getItem(int slot) {
        for (List<ItemStack> c : compartments) {
            if (slot < c.size()) return slot >= 0 ? c.get(slot) : ItemStack.EMPTY;
            slot -= c.size();
        }
        return ItemStack.EMPTY;
    }

    @Override public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> c : compartments) {
            if (slot < c.size()) { if (slot >= 0) c.set(slot, stack == null ? ItemStack.EMPTY : stack); return; }
            slot -= c.size();
        }
    }

    /** Adds as much of the stack as fits (the stack shrinks by what went in); true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Topping up scans the main slots from 0, whereas Minecraft's inventory tries the selected
        // slot and then the offhand first.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) {
                int move = Math.min(stack.getCount(), getMaxStackSize(s) - s.getCount());
                if (move > 0) { s.grow(move); stack.shrink(move); }
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(Math.min(stack.getCount(), getMaxStackSize(stack))));
        }
        return stack.isEmpty();
    }

    public void dropAll() {
        for (List<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) {
            ItemStack s = c.get(i);
            if (!s.isEmpty()) { player.drop(s, true); c.set(i, ItemStack.EMPTY); }
        }
    }

    /**
     * Does nothing here, whereas Minecraft's inventory bumps its change counter.
     */
    @Override public void setChanged() {}
}
