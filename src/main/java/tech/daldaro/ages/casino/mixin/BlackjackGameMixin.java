/*
 * Adds the casino's buy-in, chip charging, handling of departed seats and the rebuy window to
 * BlackjackGame, and exposes its chip state through CasinoGame. While the casino is present and
 * enabled, the options narrow to the buy-in and minimum bet. Starting chips come from the buy-in,
 * and startGame's tail replaces each stack with the amount the session charges for that seat.
 * Departed seats are kept out of betting with bet -1 and are forced to stand. endGame is hooked at
 * head and tail: the head may cancel it to open a rebuy window counted down through
 * scheduledActions, or else returns open bets. The tail cashes everyone out once the game has
 * really ended.
 */
package tech.daldaro.ages.casino.mixin;

import by.deokma.casino.game.blackjack.BlackjackGame;
import by.deokma.casino.game.blackjack.BlackjackMenu;

import dev.lucaargolo.charta.common.game.api.CardPlayer;
import dev.lucaargolo.charta.common.game.api.card.Deck;
import dev.lucaargolo.charta.common.game.api.game.Game;
import dev.lucaargolo.charta.common.game.api.game.GameOption;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tech.daldaro.ages.casino.BuyInOption;
import tech.daldaro.ages.casino.Casino;
import tech.daldaro.ages.casino.CasinoBridge;
import tech.daldaro.ages.casino.CasinoGame;
import tech.daldaro.ages.casino.CasinoSession;

/**
 * {@link CasinoGame} for {@link BlackjackGame}.
 */
@Mixin(value = BlackjackGame.class, remap = false)
public abstract class BlackjackGameMixin extends Game<BlackjackGame, BlackjackMenu> implements CasinoGame {

    /**
     * Per-seat stacks, indexed like players and bets. The session's buy-in charges overwrite them,
     * and rebuys add to them.
     */
    @Shadow public int[] chips;
    @Shadow public int[] bets;
    @Shadow public boolean[] stood;              // departed seats are forced true
    @Shadow public int phaseOrdinal;
    @Shadow @Final private GameOption.Number MIN_BET_OPT;

    @Shadow private int minBet() { throw new AssertionError("shadow"); }
    @Shadow private void startNewRound() { throw new AssertionError("shadow"); }
    @Shadow public abstract void onPlayerLeft(int index);
    @Override @Shadow public abstract void endGame();
    @Shadow public abstract BlackjackGame.Phase getPhase();

    /**
     * Set through ages$setSession. While it is null, the charging, departure and end hooks below
     * do nothing.
     */
    @Unique @Nullable private CasinoSession ages$session;
    /**
     * Only created when Casino.present() holds at construction. A null value keeps ages$on false
     * for the game's whole life.
     */
    @Unique @Nullable private BuyInOption ages$buyInOption;
    /** Was the game already over when {@code endGame} was entered? */
    @Unique private boolean ages$wasOver;
    /** Makes the next {@code endGame} pass skip the rebuy window. */
    @Unique private boolean ages$forceEnd;

    protected BlackjackGameMixin(List<CardPlayer> players, Deck deck) {
        super(players, deck);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void ages$init(List<CardPlayer> players, Deck deck, CallbackInfo ci) {
        // Runs after the original constructor, so the option exists before getOptions or
        // startingChips can be called.
        if (Casino.present()) this.ages$buyInOption = BuyInOption.create();
    }

    @Unique private boolean ages$on() {
        // The option must exist and the bridge must report the casino enabled. Either failing
        // leaves every original game rule in place.
        return ages$buyInOption != null && CasinoBridge.enabled();
    }

    /** Offers the buy-in slider and the minimum bet as the only options. */
    @Inject(method = "getOptions", at = @At("RETURN"), cancellable = true)
    private void ages$options(CallbackInfoReturnable<List<GameOption<?>>> cir) {
        // Replaces the original option list entirely with exactly these two entries.
        if (ages$on()) cir.setReturnValue(List.of(this.ages$buyInOption, this.MIN_BET_OPT));
    }

    @Inject(method = "startingChips", at = @At("HEAD"), cancellable = true)
    private void ages$startingChips(CallbackInfoReturnable<Integer> cir) {
        // HEAD with cancellation, so the original startingChips body is skipped whenever the
        // casino is on.
        if (ages$on()) cir.setReturnValue(ages$buyIn());
    }

    public Optional<Component> playerPredicate(List<CardPlayer> players) {
        // When the casino is off, an empty Optional is returned, which adds no casino-specific
        // objection.
        return ages$on() ? CasinoBridge.checkPlayers(this, players) : Optional.empty();
    }

    @Inject(method = "startGame", at = @At("TAIL"))
    private void ages$charge(CallbackInfo ci) {
        // Needs both the casino on and a session attached. Otherwise the stacks set by startGame
        // stay as they are.
        if (!ages$on() || ages$session == null) return;
        for (int i = 0; i < this.chips.length; i++) {
            // Each seat's stack becomes whatever the session charges for that seat, replacing the
            // starting chips startGame gave out.
            this.chips[i] = ages$session.chargeBuyIn(i);
        }
    }

    /** Departed seats never join a round. */
    @Inject(method = "startNewRound", at = @At("TAIL"))
    private void ages$keepDepartedOut(CallbackInfo ci) {
        if (ages$session == null) return;
        for (int i = 0; i < this.bets.length; i++) {
            // Bet -1 marks a seat as sitting out. ages$addChips only resets it to 0 during
            // betting.
            if (ages$session.departed[i]) this.bets[i] = -1;
        }
    }

    @Inject(method = "startPlayingRound", at = @At("HEAD"))
    private void ages$departedNeverAct(CallbackInfo ci) {
        if (ages$session == null) return;
        for (int i = 0; i < this.stood.length; i++) {
            // Runs before play starts, so the game treats every departed seat as already finished
            // acting.
            if (ages$session.departed[i]) this.stood[i] = true;
        }
    }

    @Inject(method = "endGame", at = @At("HEAD"), cancellable = true)
    private void ages$endHead(CallbackInfo ci) {
        // Recorded before anything else, so the tail can tell whether this call is the one that
        // ended the game.
        this.ages$wasOver = this.isGameOver;
        if (this.ages$wasOver || this.ages$session == null) return;

        // Nobody has chips left but someone present can rebuy: hold the game open for the
        // rebuy window instead of ending it.
        if (!this.ages$forceEnd && this.ages$on()
                && CasinoBridge.rebuyWindowTicks() > 0
                && !this.ages$session.waitingForRebuy
                && this.ages$session.present() >= 1
                && this.ages$session.anyoneCanRebuy()
                && this.ages$noChipsAnywhere()) {
            // Cancelling returns from endGame before the tail hook runs, so no cash-out happens.
            // isGameReady set to false then holds play until a rebuy resumes it.
            ci.cancel();
            this.ages$session.waitingForRebuy = true;
            this.isGameReady = false;
            // Integer division of ticks by 20: 600 ticks gives 30 seconds, and 610 ticks also
            // gives 30.
            int windowSeconds = CasinoBridge.rebuyWindowTicks() / 20;
            table(Component.translatable("ages.casino.table_rebuy_wait",
                    this.ages$session.buyIn, windowSeconds));
            // A one-element array gives every re-queued tick a shared mutable countdown.
            final int[] left = {CasinoBridge.rebuyWindowTicks()};
            final CasinoSession session = this.ages$session;
            this.scheduledActions.add(() -> ages$rebuyTick(session, left));
            return;
        }
        // With no rebuy window to open, open bets go back to the stacks before the original
        // endGame runs.
        ages$voidHand();
    }

    @Inject(method = "endGame", at = @At("TAIL"))
    private void ages$endTail(CallbackInfo ci) {
        // Cashes out only when this call moved the game from running to over, so repeated endGame
        // calls pay out once.
        if (!this.ages$wasOver && this.isGameOver && this.ages$session != null) {
            this.ages$session.cashOutAll("game over");
        }
    }

    /** One tick of the rebuy window; ends the game once it runs out. */
    @Unique private void ages$rebuyTick(CasinoSession session, int[] left) {
        if (!session.waitingForRebuy) return; // the window was already closed
        // With left starting at 3, the first two runs re-queue at the front of scheduledActions
        // and the third ends the game. The window therefore lasts one scheduled run per tick
        // counted.
        if (--left[0] > 0) {
            this.scheduledActions.addFirst(() -> ages$rebuyTick(session, left));
            return;
        }
        session.waitingForRebuy = false;
        // Set before the nested endGame call, so its head hook skips the rebuy check and lets the
        // game end.
        this.ages$forceEnd = true;
        endGame(); // nobody rebought in time
    }

    @Unique private boolean ages$noChipsAnywhere() {
        // Any seat with a positive stack means the game can go on without a rebuy.
        for (int c : this.chips) if (c > 0) return false;
        return true;
    }

    @Override public @Nullable CasinoSession ages$session() { return this.ages$session; }
    @Override public void ages$setSession(@Nullable CasinoSession session) { this.ages$session = session; }
    @Override public String ages$kind() { return "blackjack"; }
    @Override public int ages$buyIn() {
        // The seated session's buy-in wins. Without a session the option's buy-in is used, and
        // without the option the result is 0.
        return this.ages$session != null ? this.ages$session.buyIn
                : (this.ages$buyInOption == null ? 0 : this.ages$buyInOption.buyIn());
    }
    @Override public List<CardPlayer> ages$players() { return this.players; }

    @Override public int[] ages$chips() { return this.chips; }

    @Override public int ages$balance(int index) {
        int bet = this.bets[index];
        // A bet still open before the result counts toward the seat's balance.
        boolean inHand = getPhase() != BlackjackGame.Phase.RESULT && bet > 0;
        return this.chips[index] + (inHand ? bet : 0);
    }
    // A seat below the minimum bet (at least 1) can rebuy.
    @Override public int ages$rebuyBelow() { return Math.max(1, minBet()); }

    @Override public int ages$leaveRefund(int index) {
        // Only a bet placed during the betting phase is refunded on leave.
        return getPhase() == BlackjackGame.Phase.BETTING && this.bets[index] > 0 ? this.bets[index] : 0;
    }

    @Override public void ages$addChips(int index, int amount) {
        this.chips[index] += amount;
        // New chips during betting let a seat that was sitting out (bet -1) bet again.
        if (getPhase() == BlackjackGame.Phase.BETTING && this.bets[index] < 0 && this.isGameReady) {
            this.bets[index] = 0;
        }
    }

    @Override public void ages$seatLeft(int index) {
        // Leaves the leaving seat to the game's own onPlayerLeft.
        onPlayerLeft(index);
    }

    @Override public void ages$voidHand() {
        // Returns open bets to the stacks unless the hand is already resolved.
        if (getPhase() == BlackjackGame.Phase.RESULT) return;
        // Tracks whether any bet was returned, so the voided-hand message only appears when chips
        // actually moved.
        boolean anyone = false;
        for (int i = 0; i < this.chips.length; i++) {
            if (this.bets[i] > 0) {
                this.chips[i] += this.bets[i];
                // Cleared after refunding, so a second call returns nothing more.
                this.bets[i] = 0;
                anyone = true;
            }
        }
        if (anyone) table(Component.translatable("ages.casino.table_hand_voided"));
    }

    @Override public void ages$resumeAfterRebuy() {
        // Drops the pending rebuy countdown before the new round. After that, a later tick cannot
        // find its action to end the game.
        this.scheduledActions.clear();
        startNewRound();
        this.isGameReady = false;
    }

    @Override public void ages$table(Component line) {
        table(line);
    }

    @Override public boolean ages$isOver() {
        return this.isGameOver;
    }

    @Override public void ages$end() {
        this.ages$forceEnd = true; // ending skips the rebuy window
        endGame();
    }
}
