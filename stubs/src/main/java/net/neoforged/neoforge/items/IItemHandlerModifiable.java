// Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandlerModifiable (a slotted item inventory whose slots can be overwritten).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
