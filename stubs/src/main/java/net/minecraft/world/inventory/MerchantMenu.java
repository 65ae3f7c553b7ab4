// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantMenu (plain, for running the mod without the game).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

/** A trading screen: two payment slots, the result slot, then the player's inventory. */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;

    public MerchantMenu(int containerId, Inventory playerInventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        // Plain container: unlike Minecraft, no result is ever filled from the offers.
        SimpleContainer trade = new SimpleContainer(3);
        for (int i = 0; i < 3; i++) addSlot(new Slot(trade, i, i == 2 ? 220 : 136 + i * 26, 37));
        addPlayerSlots(playerInventory, 108, 84);
    }

    public MerchantOffers getOffers() { return trader.getOffers(); }
}
