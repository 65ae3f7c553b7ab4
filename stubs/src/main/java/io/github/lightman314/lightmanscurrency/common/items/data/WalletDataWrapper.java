// Stand-in for Lightman's Currency's WalletDataWrapper (reads and writes the coins stored on a wallet stack).
package io.github.lightman314.lightmanscurrency.common.items.data;

import io.github.lightman314.lightmanscurrency.LightmansCurrency;
import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.common.items.WalletItem;
import java.util.List;
import net.minecraft.world.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class WalletDataWrapper {
    private final ItemStack wallet;
    public WalletDataWrapper(ItemStack wallet) { this.wallet = wallet; }

    public Container getContents() {
        SimpleContainer c = new SimpleContainer(WalletItem.getSlots(wallet));
        List<ItemStack> stored = wallet.get(LightmansCurrency.WALLET_ITEMS.get());
        for (int i = 0; stored != null && i < stored.size() && i < c.getContainerSize(); i++) c.setItem(i, stored.get(i).copy());
        return c;
    }

    public void setContents(Container contents, LivingEntity holder) {
        wallet.set(LightmansCurrency.WALLET_ITEMS.get(), List.copyOf(CoinAPI.copySlots(contents)));
    }
}
