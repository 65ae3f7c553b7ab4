// Stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu (plain, for running the mod without the game).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own inventory screen: main slots, hotbar, armour, offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        // Minecraft's menu also has crafting slots, placed first.
        addPlayerSlots(inventory, 8, 84);
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
