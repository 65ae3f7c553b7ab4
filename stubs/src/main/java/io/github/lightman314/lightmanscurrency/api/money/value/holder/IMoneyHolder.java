// Stand-in for Lightman's Currency's IMoneyHolder (money in and out, may simulate; returns what is left).
package io.github.lightman314.lightmanscurrency.api.money.value.holder;

import io.github.lightman314.lightmanscurrency.api.money.value.*;

public interface IMoneyHolder {
    MoneyValue insertMoney(MoneyValue value, boolean simulation);
    MoneyValue extractMoney(MoneyValue value, boolean simulation);
    MoneyView getStoredMoney();
}
