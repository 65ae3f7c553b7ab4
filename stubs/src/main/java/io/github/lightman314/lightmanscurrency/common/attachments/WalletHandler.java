// Stand-in for Lightman's Currency's WalletHandler (the wallet slot of an entity, kept as an attachment).
package io.github.lightman314.lightmanscurrency.common.attachments;

import io.github.lightman314.lightmanscurrency.LightmansCurrency;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public record WalletHandler(LivingEntity entity) {
    public static WalletHandler get(LivingEntity entity) { return new WalletHandler(entity); }
    public ItemStack getWallet() { return entity.getData(LightmansCurrency.WALLET); }
    public void setWallet(ItemStack wallet) { entity.setData(LightmansCurrency.WALLET, wallet); }
}
