// Stand-in for Lightman's Currency's WalletItem (a wallet: a few coin slots).
package io.github.lightman314.lightmanscurrency.common.items;

import io.github.lightman314.lightmanscurrency.LightmansCurrency;
import io.github.lightman314.lightmanscurrency.common.items.data.WalletDataWrapper;
import net.minecraft.world.item.*;

public class WalletItem extends Item {
    private final int slots;

    public WalletItem(int slots, Properties properties) {
        super(properties);
        this.slots = slots;
    }

    public static boolean isWallet(ItemStack stack) { return !stack.isEmpty() && stack.getItem() instanceof WalletItem; }
    public static int getSlots(ItemStack stack) { return stack.getItem() instanceof WalletItem w ? w.slots : 0; }
    public static WalletDataWrapper getDataWrapper(ItemStack stack) { return new WalletDataWrapper(stack); }
    public static boolean getAutoExchange(ItemStack stack) { return Boolean.TRUE.equals(stack.get(LightmansCurrency.WALLET_AUTO_EXCHANGE.get())); }
}
