package tech.daldaro.ages.casino;

import dev.lucaargolo.charta.common.game.api.CardPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.herald.Herald;

/** The live state of one casino table: who is seated, who has left, and what has gone in and out. */
public final class CasinoSession {

    public final CasinoGame game;
    public final ServerLevel level;
    public final BlockPos pos;
    public final int buyIn;
    public final long startedAt = System.currentTimeMillis();

    /** Per seat: who sat down, and what to call them if their player entity is gone. */
    public final UUID[] uuids;
    public final String[] names;

    /** Seats whose chips were already cashed out. */
    public final boolean[] departed;
    /** Coins paid in per seat (buy-ins and rebuys), for the ledger summary. */
    public final long[] paidIn;
    /** Coins paid out per seat. */
    public final long[] paidOut;

    private boolean closed;
    /** True while a game waits for a broke player to rebuy or leave. */
    public boolean waitingForRebuy;
    /** Set when a chip move still has to be flushed. */
    public boolean needsFlush;

    public CasinoSession(CasinoGame game, ServerLevel level, BlockPos pos) {
        this.game = game;
        this.level = level;
        this.pos = pos.immutable();
        this.buyIn = game.ages$buyIn();
        List<CardPlayer> players = game.ages$players();
        int n = players.size();
        this.uuids = new UUID[n];
        this.names = new String[n];
        this.departed = new boolean[n];
        this.paidIn = new long[n];
        this.paidOut = new long[n];
        // Seat indexes follow the game's player order at creation; a player without an entity
        // keeps a null UUID but still has a name.
        for (int i = 0; i < n; i++) {
            LivingEntity e = players.get(i).getEntity();
            this.uuids[i] = e == null ? null : e.getUUID();
            this.names[i] = players.get(i).getName().getString();
        }
    }

    public MinecraftServer server() {
        return level.getServer();
    }

    public int seats() {
        return uuids.length;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Which seat a player occupies, or -1. */
    public int seatOf(UUID uuid) {
        for (int i = 0; i < uuids.length; i++) {
            // Seats with a null UUID never match; the argument itself must not be null.
            if (uuid.equals(uuids[i])) return i;
        }
        return -1;
    }

    /** The player on a seat if they are online and still on the table, else null. */
    @Nullable
    public ServerPlayer online(int seat) {
        if (uuids[seat] == null) return null;
        List<CardPlayer> players = game.ages$players();
        // Prefers the entity the game holds for this seat, guarded by the list size; otherwise
        // falls back to a lookup by UUID on the server.
        if (seat < players.size() && players.get(seat).getEntity() instanceof ServerPlayer sp
                && !sp.isRemoved() && !sp.hasDisconnected()) {
            return sp;
        }
        ServerPlayer p = server().getPlayerList().getPlayer(uuids[seat]);
        return p != null && !p.isRemoved() && !p.hasDisconnected() ? p : null;
    }

    /** Seats that have not left. */
    public int present() {
        int c = 0;
        for (boolean d : departed) if (!d) c++;
        return c;
    }

    /** True when somebody still seated has fewer chips than the rebuy line. */
    public boolean anyoneCanRebuy() {
        int[] chips = game.ages$chips();
        for (int i = 0; i < seats(); i++) {
            if (!departed[i] && chips[i] < game.ages$rebuyBelow()) return true;
        }
        return false;
    }

    /** This table's balances, keyed by player. */
    public Map<UUID, Long> liveBalances() {
        Map<UUID, Long> out = new LinkedHashMap<>();
        for (int i = 0; i < seats(); i++) {
            // Seats without a UUID and departed seats are skipped; a UUID on two seats gets their
            // balances summed.
            if (uuids[i] != null && !departed[i]) out.merge(uuids[i], (long) game.ages$balance(i), Long::sum);
        }
        return out;
    }

    /** Charges the opening buy-in for a seat, returning the coins taken (0 if it could not cover it). */
    public int chargeBuyIn(int seat) {
        ServerPlayer p = online(seat);
        if (p != null && Coins.take(p, buyIn)) {
            paidIn[seat] += buyIn;
            // The wallet was already charged, so the earlier balance is rebuilt by adding the
            // buy-in back: 150 after a 50c take logs "wallet 200 -> 150".
            CasinoLedger.log(server(), "buyin", names[seat], uuids[seat], -buyIn, pos,
                    "wallet " + (Coins.walletBalance(p) + buyIn) + " -> " + Coins.walletBalance(p));
            p.displayClientMessage(Component.translatable("ages.casino.bought_in", buyIn).withStyle(ChatFormatting.GOLD), false);
            needsFlush = true;
            return buyIn;
        }
        // Logged with the positive buy-in as the amount, although nothing was taken.
        CasinoLedger.log(server(), "buyin_refused", names[seat], uuids[seat], buyIn, pos, "wallet short at start");
        return 0;
    }

    /** Re-buys a seat that ran dry. Only allowed once the chips are actually below the rebuy line. */
    public boolean rebuy(ServerPlayer p) {
        int seat = seatOf(p.getUUID());
        if (seat < 0 || departed[seat] || closed || game.ages$isOver()) {
            p.displayClientMessage(Component.translatable("ages.casino.rebuy_not_seated").withStyle(ChatFormatting.RED), false);
            return false;
        }
        int chips = game.ages$chips()[seat];
        // A stack exactly on the rebuy line is refused; only strictly below counts, as in
        // anyoneCanRebuy.
        if (chips >= game.ages$rebuyBelow()) {
            p.displayClientMessage(Component.translatable("ages.casino.rebuy_not_yet", chips, game.ages$rebuyBelow()).withStyle(ChatFormatting.RED), false);
            return false;
        }
        if (!Coins.take(p, buyIn)) {
            p.displayClientMessage(Component.translatable("ages.casino.rebuy_short", buyIn, Coins.walletBalance(p)).withStyle(ChatFormatting.RED), false);
            CasinoLedger.log(server(), "rebuy_refused", names[seat], uuids[seat], buyIn, pos,
                    "wallet " + Coins.walletBalance(p));
            return false;
        }
        // Chips are added only after the coins were taken in full.
        paidIn[seat] += buyIn;
        game.ages$addChips(seat, buyIn);
        CasinoLedger.log(server(), "rebuy", names[seat], uuids[seat], -buyIn, pos,
                "wallet " + (Coins.walletBalance(p) + buyIn) + " -> " + Coins.walletBalance(p));
        p.displayClientMessage(Component.translatable("ages.casino.rebought", buyIn, game.ages$chips()[seat]).withStyle(ChatFormatting.GOLD), false);
        game.ages$table(Component.translatable("ages.casino.table_rebought", names[seat], buyIn));
        // Only a game paused for a rebuy is resumed; a rebuy during play just tops up the stack.
        if (waitingForRebuy) {
            waitingForRebuy = false;
            game.ages$resumeAfterRebuy();
        }
        CasinoBridge.markDirty();
        flushNow();
        return true;
    }

    /** Removes a seat from the table and pays out what it holds. */
    public void seatLeft(int seat, String why) {
        if (departed[seat] || closed) return;
        // Marked before any payout, so a second call for this seat returns at the guard above.
        departed[seat] = true;
        boolean blackjack = game.ages$kind().equals("blackjack");
        int before = game.ages$chips()[seat];
        int refund = blackjack ? game.ages$leaveRefund(seat) : 0;
        game.ages$seatLeft(seat);
        // For blackjack the payout is the stack read before the game handles the leave, plus its
        // leave refund; other games pay whatever stack remains after it.
        long amount = blackjack ? before + refund : game.ages$chips()[seat];
        payOut(seat, amount, why);
        game.ages$table(Component.translatable("ages.casino.table_left", names[seat], amount));
        CasinoBridge.markDirty();
        flushNow();
    }

    /** Cashes out every seat and closes the table. */
    public void cashOutAll(String why) {
        if (closed) return;
        int[] chips = game.ages$chips();
        for (int i = 0; i < seats(); i++) {
            if (departed[i]) {
                // cashed out already as they left; anything still on their stack is a late refund
                if (chips[i] > 0) payOut(i, chips[i], why + " (late refund to a seat that left)");
            } else {
                departed[i] = true;
                payOut(i, chips[i], why);
            }
        }
        // Set after the payouts, since payOut does not check it; from here seatLeft and rebuy do
        // nothing.
        closed = true;
        CasinoBridge.unregister(this);
        long in = 0, out = 0;
        for (int i = 0; i < seats(); i++) {
            in += paidIn[i];
            out += paidOut[i];
        }
        CasinoLedger.log(server(), "table_closed", "-", null, 0,
                pos, why + "; paid in " + in + "c, paid out " + out + "c, net " + (out - in) + "c");
        flushNow();
    }

    /** Ticks the bridge and flushes its state right away. */
    public void flushNow() {
        needsFlush = false;
        CasinoBridge.tick(server());
        CasinoBridge.flush(server(), true);
    }

    /** Pays one seat's chips out: wallet first, bank for the overflow, an owed entry for the offline. */
    private void payOut(int seat, long amount, String why) {
        int[] chips = game.ages$chips();
        // The entry is cleared even when there is nothing to pay, so the stack never survives a
        // cash-out.
        chips[seat] = 0;
        if (amount <= 0) {
            CasinoLedger.log(server(), "cashout", names[seat], uuids[seat], 0, pos, why + "; nothing to pay");
            return;
        }
        // The full amount counts as paid out even when part or all of it ends up owed.
        paidOut[seat] += amount;
        ServerPlayer p = online(seat);
        if (p == null) {
            // A seat with no UUID gets a log line but no owed entry, so that amount is recorded
            // only in paidOut.
            if (uuids[seat] != null) CasinoLedger.owe(server(), uuids[seat], amount);
            CasinoLedger.log(server(), "cashout_owed", names[seat], uuids[seat], amount, pos,
                    why + "; offline, paid at next login");
            return;
        }
        long before = Coins.walletBalance(p);
        Coins.Paid paid = Coins.pay(p, amount);
        if (paid.unpaid() > 0) CasinoLedger.owe(server(), p.getUUID(), paid.unpaid());
        CasinoLedger.log(server(), "cashout", names[seat], uuids[seat], amount, pos,
                why + "; wallet " + before + " -> " + Coins.walletBalance(p)
                        + (paid.bank() > 0 ? ", bank +" + paid.bank() : "")
                        + (paid.unpaid() > 0 ? ", owed +" + paid.unpaid() : ""));
        p.displayClientMessage(Component.translatable(paid.bank() > 0
                        ? "ages.casino.cashed_out_bank" : "ages.casino.cashed_out", amount, paid.wallet(), paid.bank())
                .withStyle(ChatFormatting.GOLD), false);
        // Announces large wins only: with a 50c buy-in, cash-outs above 500c. The long literal
        // keeps the product from overflowing int.
        if (amount > 10L * buyIn) {
            Herald.post(server(), "custom", names[seat] + " cashed out " + amount + "c from the "
                            + game.ages$kind() + " table (buy-in " + buyIn + "c).",
                    Map.of("kind", "casino_cashout", "player", names[seat], "amount", amount,
                            "buy_in", buyIn, "game", game.ages$kind()),
                    Map.of("x", pos.getX(), "y", pos.getY(), "z", pos.getZ(), "dim",
                            level.dimension().location().toString()));
        }
    }

    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        int[] chips = game.ages$chips();
        lines.add(game.ages$kind() + " at " + pos.toShortString() + " buy-in " + buyIn + "c"
                + (waitingForRebuy ? " (waiting for a rebuy)" : ""));
        for (int i = 0; i < seats(); i++) {
            lines.add("  " + names[i] + ": chips " + chips[i] + ", balance " + game.ages$balance(i)
                    + ", in " + paidIn[i] + ", out " + paidOut[i] + (departed[i] ? ", left" : ""));
        }
        return lines;
    }
}
