package tech.daldaro.ages.casino;

import io.github.lightman314.lightmanscurrency.api.money.MoneyAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.types.builtin.coins.CoinContainerMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyHolder;
import io.github.lightman314.lightmanscurrency.common.attachments.WalletHandler;
import io.github.lightman314.lightmanscurrency.common.items.WalletItem;
import io.github.lightman314.lightmanscurrency.common.items.data.WalletDataWrapper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import tech.daldaro.ages.Ages;

/**
 * The only touch points with Lightman's Currency, so the rest of the casino code is pure game logic.
 *
 * <p>A wallet moves real coins: the casino takes coins out of it to seat somebody and pays coins
 * into it when they leave.
 */
public final class Coins {

    private Coins() {}

    public static boolean available() {
        return ModList.get().isLoaded("lightmanscurrency");
    }

    /** The everyday coin, as a core-value quantity. */
    public static MoneyValue value(long c) {
        // Negative amounts are clamped to zero.
        return CoinValue.fromNumber("main", Math.max(0, c));
    }

    /** Coins in a player's wallet; 0 if they do not carry one. */
    public static long walletBalance(ServerPlayer player) {
        IMoneyHolder h = MoneyAPI.getApi().GetPlayersMoneyHandler(player);
        // Only the "main" coin chain is counted; money of any other kind in the handler is
        // ignored.
        MoneyValue v = h.getStoredMoney().valueOf(value(1).getUniqueName());
        return v == null || v.isEmpty() ? 0L : v.getCoreValue();
    }

    /** Coins in a player's personal bank account; 0 if they have none. */
    public static long bankBalance(ServerPlayer player) {
        IBankAccount account = PlayerBankReference.of(player).get();
        if (account == null) return 0L;
        MoneyValue v = account.getStoredMoney().valueOf(value(1).getUniqueName());
        return v == null || v.isEmpty() ? 0L : v.getCoreValue();
    }

    /** True when this many coins could be taken. Simulates only; moves nothing. */
    public static boolean canTake(ServerPlayer player, long c) {
        // Zero or negative amounts always succeed without touching the handler.
        if (c <= 0) return true;
        IMoneyHolder h = MoneyAPI.getApi().GetPlayersMoneyHandler(player);
        return h.extractMoney(value(c), true).isEmpty();
    }

    /**
     * Removes {@code c} coins from the wallet.
     *
     * <p>The handler takes a true simulation, so nothing moves until it approves the exact quantity.
     * The executed pass is verified: if it somehow extracts less than approved, the difference goes
     * straight back in and the attempt counts as failed.
     *
     * @return true if the full amount was taken; nothing is taken when this returns false
     */
    public static boolean take(ServerPlayer player, long c) {
        if (c <= 0) return true;
        IMoneyHolder h = MoneyAPI.getApi().GetPlayersMoneyHandler(player);
        // A simulated pass first, so a shortfall returns false before anything moves.
        if (!h.extractMoney(value(c), true).isEmpty()) {
            return false; // not enough, or not feasible with the coins on hand
        }
        MoneyValue left = h.extractMoney(value(c), false);
        if (!left.isEmpty()) {
            // Partial extraction is undone: taking 100c with 30c left over puts the 70c that moved
            // back.
            long moved = c - left.getCoreValue();
            if (moved > 0) h.insertMoney(value(moved), false); // put it back, the player is owed it
            Ages.LOG.warn("[casino] wallet extract of {}c from {} moved only {}c; reverted",
                    c, player.getGameProfile().getName(), moved);
            return false;
        }
        return true;
    }

    /** How a payout was split. */
    public record Paid(long wallet, long bank, long unpaid) {
        /**
         * Excludes unpaid, so it can be less than the amount asked for.
         */
        public long total() {
            return wallet + bank;
        }
    }

    /**
     * Pays coins out to a player: wallet first, and any overflow into their personal bank account.
     *
     * <p>An overflowing insert hands the spilled coins to a callback rather than failing, so those
     * are captured and their value measured back out. Only if the player has no bank account either
     * does an amount come back as {@code unpaid}.
     */
    public static Paid pay(ServerPlayer player, long c) {
        if (c <= 0) return new Paid(0, 0, 0);

        long wallet = 0;
        WalletHandler wh = WalletHandler.get(player);
        ItemStack stack = wh.getWallet();
        if (WalletItem.isWallet(stack)) {
            WalletDataWrapper wrapper = WalletItem.getDataWrapper(stack);
            Container contents = wrapper.getContents();
            List<ItemStack> overflow = new ArrayList<>();
            // Spilled stacks are only collected here for their value; they are not given to the
            // player as items.
            MoneyValue left = new CoinContainerMoneyHandler(contents, overflow::add).insertMoney(value(c), false);
            long spilled = valueOf(overflow);
            // Coins that spilled out of a full wallet are subtracted again, so their value ends up
            // in the bank: 500c with 120c spilled puts 380c in the wallet.
            wallet = c - (left.isEmpty() ? 0 : left.getCoreValue()) - spilled;
            if (wallet < 0) wallet = 0;
            // trade up and sort the coins when the wallet auto-exchanges
            if (WalletItem.getAutoExchange(stack)) {
                CoinAPI.getApi().CoinExchangeAllUp(contents);
                CoinAPI.getApi().SortCoinsByValue(contents);
            }
            // The contents were edited as a container; they are written back to the wallet data
            // and the stack to the player.
            wrapper.setContents(contents, player);
            wh.setWallet(stack);
        }

        // Without a wallet item the whole amount goes to the bank.
        long rest = c - wallet;
        long bank = 0;
        if (rest > 0) {
            IBankAccount account = PlayerBankReference.of(player).get();
            if (account != null) {
                account.depositMoney(value(rest));
                bank = rest;
            }
        }
        // Unpaid is nonzero only when the player has no bank account.
        return new Paid(wallet, bank, c - wallet - bank);
    }

    /** The value of a set of loose item stacks, read as coins. */
    private static long valueOf(List<ItemStack> stacks) {
        // An empty overflow is worth nothing; no container is built.
        if (stacks.isEmpty()) return 0;
        SimpleContainer sc = new SimpleContainer(stacks.size());
        for (int i = 0; i < stacks.size(); i++) sc.setItem(i, stacks.get(i));
        MoneyView.Builder b = MoneyView.builder();
        CoinContainerMoneyHandler.queryContainerContents(sc, b);
        MoneyValue v = b.build().valueOf(value(1).getUniqueName());
        return v == null || v.isEmpty() ? 0L : v.getCoreValue();
    }
}
