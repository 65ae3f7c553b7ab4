// Stand-in for Lightman's Currency's MoneyAPI (a player's money handler: the coins in the wallet they wear).
package io.github.lightman314.lightmanscurrency.api.money;

import io.github.lightman314.lightmanscurrency.api.money.types.builtin.coins.CoinContainerMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.*;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyHolder;
import io.github.lightman314.lightmanscurrency.common.attachments.WalletHandler;
import io.github.lightman314.lightmanscurrency.common.items.WalletItem;
import io.github.lightman314.lightmanscurrency.common.items.data.WalletDataWrapper;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MoneyAPI {
    private static final MoneyAPI API = new MoneyAPI();
    public static MoneyAPI getApi() { return API; }

    public IMoneyHolder GetPlayersMoneyHandler(Player player) {
        return new IMoneyHolder() {
            @Override public MoneyView getStoredMoney() {
                MoneyView.Builder b = MoneyView.builder();
                ItemStack wallet = WalletHandler.get(player).getWallet();
                if (WalletItem.isWallet(wallet)) CoinContainerMoneyHandler.queryContainerContents(WalletItem.getDataWrapper(wallet).getContents(), b);
                return b.build();
            }

            @Override public MoneyValue insertMoney(MoneyValue value, boolean simulation) { return onWallet(value, simulation, true); }

            @Override public MoneyValue extractMoney(MoneyValue value, boolean simulation) { return onWallet(value, simulation, false); }

            private MoneyValue onWallet(MoneyValue value, boolean simulation, boolean insert) {
                WalletHandler handler = WalletHandler.get(player);
                ItemStack wallet = handler.getWallet();
                if (!WalletItem.isWallet(wallet)) return value;
                WalletDataWrapper data = WalletItem.getDataWrapper(wallet);
                Container contents = data.getContents();
                // Change that does not fit in the wallet goes to the inventory, the rest to the ground.
                CoinContainerMoneyHandler h = new CoinContainerMoneyHandler(contents, insert ? null : s -> { if (!player.getInventory().add(s)) player.drop(s, false); });
                MoneyValue left = insert ? h.insertMoney(value, simulation) : h.extractMoney(value, simulation);
                if (!simulation) {
                    data.setContents(contents, player);
                    handler.setWallet(wallet);
                }
                return left;
            }
        };
    }
}
