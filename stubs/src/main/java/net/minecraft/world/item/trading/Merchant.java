// Stand-in for Minecraft's net.minecraft.world.item.trading.Merchant (plain, for running the mod without the game).
package net.minecraft.world.item.trading;

public interface Merchant {
    MerchantOffers getOffers();
}
