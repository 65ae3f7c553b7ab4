// Stand-in for Lightman's Currency's MoneyValue (an amount of one kind of money, measured in core value).
package io.github.lightman314.lightmanscurrency.api.money.value;

public abstract class MoneyValue {
    public abstract String getUniqueName();
    public abstract long getCoreValue();
    public abstract MoneyValue fromCoreValue(long value);
    public boolean isEmpty() { return getCoreValue() <= 0; }
    public MoneyValue addValue(MoneyValue other) { return fromCoreValue(getCoreValue() + other.getCoreValue()); }
}
