// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffers (plain, for running the mod without the game).
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {}
