/*
 * Adds the casino's buy-in, blinds, rebuy pause and cash-out to TexasHoldemGame, and exposes its
 * chip state through CasinoGame. While the casino is present and enabled, the options narrow to
 * the buy-in and the big blind is derived from it. startGame's Arrays.fill of the stacks is
 * redirected so each seat is charged from the session. When a hand completes with at most one
 * funded player, play pauses for a rebuy window ticked through scheduledActions. When the window
 * runs out, the game resumes if two or more seats have chips and ends otherwise. endGame refunds
 * any open pot at head and cashes everyone out at tail. Pot awards are reported to
 * CasinoBridge.bigPot before they are paid.
 */
package tech.daldaro.ages.casino.mixin;

import by.deokma.casino.game.texasholdem.TexasHoldemGame;
import by.deokma.casino.game.texasholdem.TexasHoldemMenu;

import dev.lucaargolo.charta.common.game.api.CardPlayer;
import dev.lucaargolo.charta.common.game.api.GamePlay;
import dev.lucaargolo.charta.common.game.api.card.Deck;
import dev.lucaargolo.charta.common.game.api.game.Game;
import dev.lucaargolo.charta.common.game.api.game.GameOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tech.daldaro.ages.casino.BuyInOption;
import tech.daldaro.ages.casino.Casino;
import tech.daldaro.ages.casino.CasinoBridge;
import tech.daldaro.ages.casino.CasinoGame;
import tech.daldaro.ages.casino.CasinoSession;

/**
 * {@link CasinoGame} for {@link TexasHoldemGame}: buy-in, blinds and the rebuy flow.
 */
@Mixin(value = TexasHoldemGame.class, remap = false)
public abstract class TexasHoldemGameMixin extends Game<TexasHoldemGame, TexasHoldemMenu> implements CasinoGame {

    @Shadow public int[] chips;
    @Shadow public int[] roundBets;
    /**
     * Each seat's chips in the current hand. The balance counts them while the pot is open, and
     * voiding a hand returns them.
     */
    @Shadow public int[] totalCommitted;
    @Shadow public boolean[] folded;
    /**
     * A positive pot marks a hand with chips at stake. The balance, voiding, pot reporting and
     * ages$end all check it.
     */
    @Shadow public int pot;
    @Shadow public boolean isPaused;
    /**
     * Cleared when the rebuy pause opens, so skip votes from before it do not carry over.
     */
    @Shadow public int skipVoteMask;

    @Shadow private int countPlayersWithChips() { throw new AssertionError("shadow"); }
    @Shadow private long countActivePlayers() { throw new AssertionError("shadow"); }
    @Shadow private void broadcastChipStandings() { throw new AssertionError("shadow"); }
    @Shadow private void advanceDealer() { throw new AssertionError("shadow"); }
    @Shadow private void startNextHandFromPause() { throw new AssertionError("shadow"); }
    @Shadow private void awardPotToLastPlayer() { throw new AssertionError("shadow"); }
    @Override @Shadow public abstract void endGame();

    @Unique @Nullable private CasinoSession ages$session;
    @Unique @Nullable private BuyInOption ages$buyInOption;
    /** Was the game already over when {@code endGame} was entered? */
    @Unique private boolean ages$wasOver;

    protected TexasHoldemGameMixin(List<CardPlayer> players, Deck deck) {
        super(players, deck);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void ages$init(List<CardPlayer> players, Deck deck, CallbackInfo ci) {
        // Runs after the original constructor. Without the casino the option stays null and
        // ages$on stays false.
        if (Casino.present()) this.ages$buyInOption = BuyInOption.create();
    }

    @Unique private boolean ages$on() {
        // Both conditions must hold. Otherwise every hook below leaves the original game behaviour
        // in place.
        return ages$buyInOption != null && CasinoBridge.enabled();
    }

    /** Only the buy-in option is offered. */
    @Inject(method = "getOptions", at = @At("RETURN"), cancellable = true)
    private void ages$options(CallbackInfoReturnable<List<GameOption<?>>> cir) {
        // Replaces the original option list with a single entry.
        if (ages$on()) cir.setReturnValue(List.of(this.ages$buyInOption));
    }

    @Inject(method = "getStartingChips", at = @At("HEAD"), cancellable = true)
    private void ages$startingChips(CallbackInfoReturnable<Integer> cir) {
        // HEAD with cancellation, so the original getStartingChips is skipped while the casino is
        // on.
        if (ages$on()) cir.setReturnValue(ages$buyIn());
    }

    /** The big blind follows the buy-in. */
    @Inject(method = "getBigBlind", at = @At("HEAD"), cancellable = true)
    private void ages$bigBlind(CallbackInfoReturnable<Integer> cir) {
        // CasinoBridge derives the big blind from the buy-in. The same value is the rebuy
        // threshold in ages$rebuyBelow.
        if (ages$on()) cir.setReturnValue(CasinoBridge.bigBlind(ages$buyIn()));
    }

    public Optional<Component> playerPredicate(List<CardPlayer> players) {
        // When the casino is off, an empty Optional is returned, which adds no casino-specific
        // objection.
        return ages$on() ? CasinoBridge.checkPlayers(this, players) : Optional.empty();
    }

    /** Replaces the starting-chips fill of startGame: each seat gets the buy-in charged from its player. */
    @Redirect(method = "startGame", at = @At(value = "INVOKE", target = "Ljava/util/Arrays;fill([II)V"))
    private void ages$seatChips(int[] arr, int value) {
        // The charged path needs both the casino on and a session attached.
        if (ages$on() && ages$session != null) {
            for (int i = 0; i < arr.length; i++) {
                // Each seat's stack is whatever the session charges that seat, in seat order.
                arr[i] = ages$session.chargeBuyIn(i);
            }
        } else {
            // Falls back to the original fill with the value startGame passed.
            Arrays.fill(arr, value);
        }
    }

    /** When at most one player has chips left, pause for a rebuy window before the next hand. */
    @Inject(method = "onHandComplete", at = @At("HEAD"), cancellable = true)
    private void ages$handComplete(CallbackInfo ci) {
        if (!ages$on() || ages$session == null) return;
        // With two or more funded players, the hand completes normally.
        if (countPlayersWithChips() > 1) return;
        // A rebuy pause needs a positive window, at least two present players and someone able to
        // rebuy. Failing any of these lets the original onHandComplete run.
        if (CasinoBridge.rebuyWindowTicks() <= 0
                || ages$session.present() < 2 || !ages$session.anyoneCanRebuy()) return;

        // Cancelling skips the original onHandComplete, so the standings broadcast and dealer
        // advance are done here before the pause.
        ci.cancel();
        broadcastChipStandings();
        advanceDealer();
        this.isPaused = true;
        this.skipVoteMask = 0;
        // With the game paused and not ready, play waits until the window closes or
        // ages$resumeAfterRebuy runs.
        this.isGameReady = false;
        ages$session.waitingForRebuy = true;
        int windowSeconds = CasinoBridge.rebuyWindowTicks() / 20;
        table(Component.translatable("ages.casino.table_rebuy_wait",
                ages$session.buyIn, windowSeconds));
        // A one-element array shared by every re-queued tick. A window of 3 ticks re-queues twice
        // and settles on the third run.
        final int[] left = {CasinoBridge.rebuyWindowTicks()};
        final CasinoSession session = ages$session;
        this.scheduledActions.add(() -> ages$rebuyTick(session, left));
    }

    /** One tick of the rebuy window; resumes or ends the game once it runs out. */
    @Unique private void ages$rebuyTick(CasinoSession session, int[] left) {
        // Closed windows leave the tick doing nothing, even if it is still queued.
        if (!session.waitingForRebuy) return; // the window was already closed
        if (--left[0] > 0) {
            this.scheduledActions.addFirst(() -> ages$rebuyTick(session, left));
            return;
        }
        session.waitingForRebuy = false;
        // A rebuy made during the window can leave two or more stacks funded, and then the next
        // hand starts. Otherwise the game ends.
        if (countPlayersWithChips() > 1) startNextHandFromPause();
        else endGame();
    }

    @Inject(method = "voteSkipPause", at = @At("HEAD"), cancellable = true)
    private void ages$noSkipDuringRebuyWait(int playerIndex, CallbackInfo ci) {
        // Skip votes are ignored while the rebuy wait is open, so the pause runs its full window
        // unless a resume ends it.
        if (ages$session != null && ages$session.waitingForRebuy) ci.cancel();
    }

    /**
     * Reports the pot and the players still in the hand, at both pot award paths,
     * before the pot is paid out.
     */
    @Inject(method = {"doShowdown", "awardPotToLastPlayer"}, at = @At("HEAD"))
    private void ages$bigPot(CallbackInfo ci) {
        // Only an open pot is reported, and only at a casino table with a session.
        if (!ages$on() || ages$session == null || this.pot <= 0) return;
        List<String> inHand = new ArrayList<>();
        for (int i = 0; i < this.players.size(); i++) {
            // Folded seats are left out. ages$seatLeft folds leaving seats, so they are excluded
            // too.
            if (!this.folded[i]) inHand.add(this.players.get(i).getName().getString());
        }
        CasinoBridge.bigPot(this, this.pot, inHand);
    }

    // An open pot is refunded before the game ends.
    @Inject(method = "endGame", at = @At("HEAD"))
    private void ages$endHead(CallbackInfo ci) {
        // Recorded first so that the tail cashes out only for a call that started on a live game.
        this.ages$wasOver = this.isGameOver;
        if (this.ages$wasOver || this.ages$session == null) return;
        // Refunds any open pot to its contributors before the original endGame runs.
        ages$voidHand();
    }

    @Inject(method = "endGame", at = @At("TAIL"))
    private void ages$endTail(CallbackInfo ci) {
        // The tail cashes out whenever this call began on a game that was not over, whatever
        // isGameOver reads afterwards.
        if (!this.ages$wasOver && this.ages$session != null) {
            this.ages$session.cashOutAll("game over");
        }
    }

    @Override public @Nullable CasinoSession ages$session() { return this.ages$session; }
    @Override public void ages$setSession(@Nullable CasinoSession session) { this.ages$session = session; }
    @Override public String ages$kind() { return "poker"; }
    @Override public int ages$buyIn() {
        return this.ages$session != null ? this.ages$session.buyIn
                : (this.ages$buyInOption == null ? 0 : this.ages$buyInOption.buyIn());
    }
    @Override public List<CardPlayer> ages$players() { return this.players; }

    @Override public int[] ages$chips() { return this.chips; }

    @Override public int ages$balance(int index) {
        // Chips committed to an open pot still count toward the seat's balance.
        return this.chips[index] + (this.pot > 0 ? this.totalCommitted[index] : 0);
    }
    /**
     * Stacks under the big blind qualify for a rebuy.
     */
    @Override public int ages$rebuyBelow() { return CasinoBridge.bigBlind(ages$buyIn()); }
    /**
     * Chips a leaving seat put in stay in the pot.
     */
    @Override public int ages$leaveRefund(int index) { return 0; }

    @Override public void ages$table(Component line) {
        table(line);
    }

    /** A leaving seat folds; if it is that player's turn, an empty play is made for them. */
    @Override public void ages$seatLeft(int index) {
        // Marking the seat folded keeps it out of the pot reporting and out of the rest of the
        // hand.
        this.folded[index] = true;
        CardPlayer p = this.players.get(index);
        // The empty play is made only on that player's turn in a running game. Otherwise the fold
        // alone is enough.
        if (this.currentPlayer == p && this.isGameReady && !this.isGameOver) {
            p.play(new GamePlay(List.of(), 100));
        }
    }

    @Override public void ages$voidHand() {
        // Returns every seat's committed chips from the open pot.
        if (this.pot <= 0) return;
        for (int i = 0; i < this.chips.length; i++) {
            // Every seat gets back all it committed, folded seats included. For example, 50 chips
            // with 30 committed become 80.
            this.chips[i] += this.totalCommitted[i];
            this.totalCommitted[i] = 0;
            // Round bets are cleared along with the commitments, leaving no chips at stake once
            // the pot is zeroed.
            this.roundBets[i] = 0;
        }
        this.pot = 0;
        table(Component.translatable("ages.casino.table_hand_voided"));
    }

    @Override public void ages$addChips(int index, int amount) {
        // Unlike the blackjack version, nothing else about the seat changes.
        this.chips[index] += amount;
    }

    @Override public void ages$resumeAfterRebuy() {
        // Clears the pending rebuy countdown first, so a leftover tick cannot end the game after
        // play resumes.
        this.scheduledActions.clear();
        startNextHandFromPause();
    }

    @Override public boolean ages$isOver() {
        return this.isGameOver;
    }

    @Override public void ages$end() {
        // Ending an already ended game does nothing, so the tail never cashes out twice through
        // this path.
        if (this.isGameOver) return;
        // With at most one active player, an open pot goes to that player instead of being
        // refunded by the endGame head.
        if (this.pot > 0 && countActivePlayers() <= 1) awardPotToLastPlayer();
        endGame(); // the endGame tail does the cashouts
    }
}
