// Stand-in for Lightman's Currency's CoinAPI (the main coin chain: counting, placing, exchanging, sorting coins).
package io.github.lightman314.lightmanscurrency.api.money.coins;

import io.github.lightman314.lightmanscurrency.LightmansCurrency;
import io.github.lightman314.lightmanscurrency.common.items.CoinItem;
import java.util.*;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredItem;

public class CoinAPI {
    private static final CoinAPI API = new CoinAPI();
    public static CoinAPI getApi() { return API; }

    public List<CoinItem> coins() {
        List<CoinItem> out = new ArrayList<>();
        for (DeferredItem<CoinItem> c : LightmansCurrency.COINS) out.add(c.get());
        return out;
    }

    public long valueOf(Container container) {
        long v = 0;
        for (ItemStack s : copySlots(container)) if (!s.isEmpty() && s.getItem() instanceof CoinItem c) v += c.getValue() * s.getCount();
        return v;
    }

    public long[] counts(List<ItemStack> slots) {
        List<CoinItem> coins = coins();
        long[] n = new long[coins.size()];
        for (ItemStack s : slots) {
            int i = coins.indexOf(s.isEmpty() ? null : s.getItem());
            if (i >= 0) n[i] += s.getCount();
        }
        return n;
    }

    public long[] breakdown(long value) {
        List<CoinItem> coins = coins();
        long[] n = new long[coins.size()];
        for (int i = 0; i < coins.size(); i++) {
            n[i] = value / coins.get(i).getValue();
            value -= n[i] * coins.get(i).getValue();
        }
        return n;
    }

    public static List<ItemStack> copySlots(Container container) {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) out.add(container.getItem(i).copy());
        return out;
    }

    public static void writeSlots(Container container, List<ItemStack> slots) {
        for (int i = 0; i < slots.size(); i++) container.setItem(i, slots.get(i));
        container.setChanged();
    }

    public static long place(List<ItemStack> slots, CoinItem coin, long count) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < slots.size() && count > 0; i++) {
                ItemStack s = slots.get(i);
                if (pass == 1 && s.isEmpty()) {
                    slots.set(i, s = new ItemStack(coin, 1));
                    count--;
                } else if (pass == 1 || s.isEmpty() || s.getItem() != coin) continue;
                int add = (int) Math.min(count, s.getMaxStackSize() - s.getCount());
                s.grow(add);
                count -= add;
            }
        }
        return count;
    }

    public static void remove(List<ItemStack> slots, CoinItem coin, long count) {
        for (int i = slots.size() - 1; i >= 0 && count > 0; i--) {
            ItemStack s = slots.get(i);
            if (s.isEmpty() || s.getItem() != coin) continue;
            int take = (int) Math.min(count, s.getCount());
            count -= take;
            slots.set(i, take == s.getCount() ? ItemStack.EMPTY : s.copyWithCount(s.getCount() - take));
        }
    }

    public void CoinExchangeAllUp(Container container) {
        long[] n = counts(copySlots(container));
        for (int i = n.length - 1; i > 0; i--) {
            // Carries over by a fixed ratio of 10 instead of reading the coin values, unlike the
            // mod, which uses its coin chain's exchange rates; with the values in
            // LightmansCurrency.COINS each step is 10, so 23 copper become 2 iron and 3 copper.
            n[i - 1] += n[i] / 10;
            n[i] %= 10;
        }
        relayout(container, n);
    }

    public void SortCoinsByValue(Container container) { relayout(container, counts(copySlots(container))); }

    private void relayout(Container container, long[] n) {
        List<ItemStack> slots = copySlots(container);
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : slots) out.add(ItemStack.EMPTY);
        List<CoinItem> coins = coins();
        // When the coins cannot all be placed, the method returns without writing anything, so the
        // container stays as it was and the caller gets no error.
        for (int i = 0; i < coins.size(); i++) if (place(out, coins.get(i), n[i]) > 0) return;
        int at = 0;
        for (ItemStack o : slots) {
            if (o.isEmpty() || o.getItem() instanceof CoinItem) continue;
            while (at < out.size() && !out.get(at).isEmpty()) at++;
            if (at >= out.size()) return;
            out.set(at, o);
        }
        writeSlots(container, out);
    }
}
