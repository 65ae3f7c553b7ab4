// Stand-in for Lightman's Currency's CoinValue (an amount of a coin chain, in its core unit c).
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

public final class CoinValue extends MoneyValue {
    private final String chain;
    private final long value;

    private CoinValue(String chain, long value) {
        this.chain = chain;
        this.value = Math.max(0, value);
    }

    public static CoinValue fromNumber(String chain, long value) { return new CoinValue(chain, value); }
    @Override public String getUniqueName() { return "lightmanscurrency:coins!" + chain; }
    @Override public long getCoreValue() { return value; }
    @Override public CoinValue fromCoreValue(long value) { return new CoinValue(chain, value); }
}
