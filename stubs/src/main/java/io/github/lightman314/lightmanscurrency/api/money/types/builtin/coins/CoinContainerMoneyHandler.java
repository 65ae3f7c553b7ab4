// Stand-in for Lightman's Currency's CoinContainerMoneyHandler (coin money in and out of a container, making change).
package io.github.lightman314.lightmanscurrency.api.money.types.builtin.coins;

import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.value.*;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.common.items.CoinItem;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class CoinContainerMoneyHandler {
    private final Container container;
    /** Gets the coins (and change) that do not fit; without one, they stay out and are reported back. */
    private final Consumer<ItemStack> overflow;

    public CoinContainerMoneyHandler(Container container, Consumer<ItemStack> overflow) {
        this.container = container;
        this.overflow = overflow;
    }

    public static void queryContainerContents(Container container, MoneyView.Builder builder) {
        builder.add(CoinValue.fromNumber("main", CoinAPI.getApi().valueOf(container)));
    }

    public MoneyValue insertMoney(MoneyValue value, boolean simulation) {
        if (!(value instanceof CoinValue) || value.isEmpty()) return value;
        List<CoinItem> coins = CoinAPI.getApi().coins();
        long[] add = CoinAPI.getApi().breakdown(value.getCoreValue());
        List<ItemStack> slots = CoinAPI.copySlots(container);
        long spilledValue = 0;
        for (int i = 0; i < coins.size(); i++) {
            long left = CoinAPI.place(slots, coins.get(i), add[i]);
            spilledValue += left * coins.get(i).getValue();
            for (; left > 0 && overflow != null && !simulation; left -= 64) overflow.accept(new ItemStack(coins.get(i), (int) Math.min(left, 64)));
        }
        if (!simulation) CoinAPI.writeSlots(container, slots);
        return value.fromCoreValue(overflow != null ? 0 : spilledValue);
    }

    public MoneyValue extractMoney(MoneyValue value, boolean simulation) {
        if (!(value instanceof CoinValue) || value.isEmpty()) return value;
        CoinAPI api = CoinAPI.getApi();
        List<CoinItem> coins = api.coins();
        List<ItemStack> slots = CoinAPI.copySlots(container);
        long[] have = api.counts(slots);
        long take = Math.min(api.valueOf(container), value.getCoreValue());
        if (take <= 0) return value;
        // Pay exactly from the coins on hand, highest first; when that falls short, break the smallest coin still worth more than the rest.
        long[] out = new long[coins.size()];
        long rest = take;
        for (int i = 0; i < coins.size(); i++) {
            out[i] = Math.min(have[i], rest / coins.get(i).getValue());
            rest -= out[i] * coins.get(i).getValue();
        }
        long[] change = new long[coins.size()];
        for (int i = coins.size() - 1; i >= 0 && rest > 0; i--) {
            if (have[i] > out[i] && coins.get(i).getValue() > rest) {
                out[i]++;
                change = api.breakdown(coins.get(i).getValue() - rest);
                rest = 0;
            }
        }
        if (rest > 0) return value;
        for (int i = 0; i < coins.size(); i++) CoinAPI.remove(slots, coins.get(i), out[i]);
        for (int i = 0; i < coins.size(); i++) {
            long left = CoinAPI.place(slots, coins.get(i), change[i]);
            if (left > 0 && overflow == null) return value;
            for (; left > 0 && !simulation; left -= 64) overflow.accept(new ItemStack(coins.get(i), (int) Math.min(left, 64)));
        }
        if (!simulation) CoinAPI.writeSlots(container, slots);
        return value.fromCoreValue(value.getCoreValue() - take);
    }
}
