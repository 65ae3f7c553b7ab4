// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu (plain, for running the mod without the game).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** A chest screen: the chest's rows of 9, then the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        // Minecraft checks the container holds rows × 9 slots; this stub does not.
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        addPlayerSlots(playerInventory, 8, 31 + rows * 18);
    }

    public static ChestMenu threeRows(int containerId, Inventory inventory, Container container) { return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container, 3); }
}
