package tech.daldaro.ages.casino;

import dev.lucaargolo.charta.common.game.api.game.GameOption;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import tech.daldaro.ages.casino.client.BuyInOptionClient;

/**
 * The buy-in lobby option: one slider in charta's option framework. The slider value is a
 * count of steps; this converts it into the amount the session is opened with.
 */
public class BuyInOption extends GameOption.Number {

    public BuyInOption() {
        // Min, max and default are slider steps, not coins; the description gets the coin figures
        // for display.
        super(CasinoBridge.optionDefault(), CasinoBridge.optionMin(), CasinoBridge.optionMax(),
                Component.translatable("ages.casino.option.buy_in"),
                Component.translatable("ages.casino.option.buy_in.description",
                        CasinoBridge.step(), CasinoBridge.minBuyIn(), CasinoBridge.maxBuyIn()));
    }

    /** The slider value converted to coins. */
    public int buyIn() {
        // get() is a step count, and buyInFor clamps it and multiplies by the step, so an
        // out-of-range value still gives coins within the buy-in range.
        return CasinoBridge.buyInFor(get());
    }

    /** The client gets its own subclass; a dedicated server gets a bare instance. */
    public static BuyInOption create() {
        return FMLEnvironment.dist == Dist.CLIENT
                ? BuyInOptionClient.create()
                : new BuyInOption();
    }
}
