// Stand-in for Charta Casino's BlackjackGame (plain blackjack against the dealer, with chip stacks).
package by.deokma.casino.game.blackjack;

import dev.lucaargolo.charta.common.game.api.*;
import dev.lucaargolo.charta.common.game.api.card.*;
import dev.lucaargolo.charta.common.game.api.game.*;
import java.util.*;
import net.minecraft.network.chat.Component;

/** Play codes: 200 hit, 201 stand, 202 double (two cards, chips to match the bet). Bets go through {@link #handleBet}. */
public class BlackjackGame extends Game<BlackjackGame, BlackjackMenu> {
    public enum Phase { BETTING, PLAYING, DEALER, RESULT }

    private final GameOption.Number STARTING_CHIPS_OPT = new GameOption.Number(10, 1, 127,
            Component.literal("Starting chips"), Component.literal("Ten times this per seat."));
    private final GameOption.Number MIN_BET_OPT = new GameOption.Number(5, 1, 127,
            Component.literal("Minimum bet"), Component.literal("The smallest bet allowed."));

    public int[] chips = new int[players.size()];
    /** Per seat: 0 = still to bet, -1 = sitting this round out, else the bet on the table. */
    public int[] bets = new int[players.size()];
    public boolean[] stood = new boolean[players.size()];
    public int phaseOrdinal;
    private final List<List<Card>> hands = new ArrayList<>();
    private final List<Card> dealer = new ArrayList<>();

    public BlackjackGame(List<CardPlayer> players, Deck deck) { super(players, deck); }

    @Override public List<GameOption<?>> getOptions() { return List.of(STARTING_CHIPS_OPT, MIN_BET_OPT); }
    public int startingChips() { return STARTING_CHIPS_OPT.get() * 10; }
    private int minBet() { return MIN_BET_OPT.get(); }
    public Phase getPhase() { return Phase.values()[phaseOrdinal]; }
    public int getDealerValue() { return value(dealer); }

    @Override
    public void startGame() {
        int start = startingChips();
        Arrays.fill(chips, start);
        phaseOrdinal = Phase.BETTING.ordinal();
        say("Blackjack: " + players.size() + " seat(s), " + start + " chips each, minimum bet " + minBet() + ".");
        scheduledActions.add(this::startNewRound);
    }

    private void startNewRound() {
        phaseOrdinal = Phase.BETTING.ordinal();
        currentPlayer = null;
        dealer.clear();
        hands.clear();
        for (int i = 0; i < chips.length; i++) {
            hands.add(new ArrayList<>());
            stood[i] = false;
            bets[i] = chips[i] >= minBet() ? 0 : -1;
        }
        say("Blackjack: place your bets (minimum " + minBet() + ").");
    }

    public void handleBet(int index, int amount) {
        if (isGameOver || getPhase() != Phase.BETTING || index < 0 || index >= bets.length || bets[index] != 0) return;
        if (amount < minBet() || amount > chips[index]) {
            say(name(index) + " cannot bet " + amount + ".");
            return;
        }
        chips[index] -= amount;
        bets[index] = amount;
        say(name(index) + " bets " + amount + ".");
        playWhenAllBetsIn();
    }

    private void playWhenAllBetsIn() {
        boolean any = false;
        for (int b : bets) {
            if (b == 0) return;
            any |= b > 0;
        }
        if (!any || isGameOver) return;
        scheduledActions.add(this::startPlayingRound);
        isGameReady = false;
    }

    private void startPlayingRound() {
        phaseOrdinal = Phase.PLAYING.ordinal();
        reshuffle();
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < bets.length; i++) if (bets[i] > 0) hands.get(i).add(draw());
            dealer.add(draw());
        }
        say("Dealer shows " + dealer.get(0) + ".");
        for (int i = 0; i < bets.length; i++) {
            if (bets[i] <= 0) stood[i] = true;
            else {
                int v = value(hands.get(i));
                say(name(i) + ": " + hands.get(i) + " (" + v + ").");
                if (v == 21) stood[i] = true;
            }
        }
        nextTurn(-1);
    }

    private void nextTurn(int from) {
        for (int i = from + 1; i < stood.length; i++) {
            if (!stood[i]) {
                say(name(i) + " to play (" + value(hands.get(i)) + ").");
                awaitTurn(i);
                return;
            }
        }
        currentPlayer = null;
        phaseOrdinal = Phase.DEALER.ordinal();
        say("Dealer reveals " + dealer + " (" + value(dealer) + ").");
        scheduledActions.add(this::dealerStep);
        isGameReady = false;
    }

    private void awaitTurn(int i) { awaitPlay(players.get(i), p -> onPlay(i, p)); }

    private void onPlay(int i, GamePlay play) {
        if (isGameOver || getPhase() != Phase.PLAYING || stood[i]) return;
        List<Card> hand = hands.get(i);
        int code = play.slot();
        if (code == 200) {
            Card c = draw();
            hand.add(c);
            say(name(i) + " hits: " + c + " (" + value(hand) + ").");
            stood[i] = value(hand) >= 21;
        } else if (code == 202 && hand.size() == 2 && chips[i] >= bets[i]) {
            chips[i] -= bets[i];
            bets[i] *= 2;
            Card c = draw();
            hand.add(c);
            stood[i] = true;
            say(name(i) + " doubles to " + bets[i] + ": " + c + " (" + value(hand) + ").");
        } else if (code == 201) {
            stood[i] = true;
            say(name(i) + " stands on " + value(hand) + ".");
        }
        if (stood[i]) nextTurn(i);
        else awaitTurn(i);
    }

    private void dealerStep() {
        if (value(dealer) < 17) {
            Card c = draw();
            dealer.add(c);
            say("Dealer draws " + c + " (" + value(dealer) + ").");
            scheduledActions.add(this::dealerStep);
            return;
        }
        phaseOrdinal = Phase.RESULT.ordinal();
        int d = value(dealer);
        for (int i = 0; i < bets.length; i++) {
            int bet = bets[i], v = value(hands.get(i));
            if (bet <= 0) continue;
            int back = v > 21 ? 0 : v == 21 && hands.get(i).size() == 2 && d != 21 ? bet + bet * 3 / 2
                    : d > 21 || v > d ? 2 * bet : v == d ? bet : 0;
            chips[i] += back;
            say(name(i) + " has " + v + " against " + d + ": " + (back >= bet ? "+" : "") + (back - bet) + ", chips " + chips[i] + ".");
        }
        delay(40, this::afterResult);
    }

    private void afterResult() {
        if (Arrays.stream(chips).anyMatch(c -> c >= minBet())) startNewRound();
        else endGame();
    }

    public void onPlayerLeft(int index) {
        stood[index] = true;
        CardPlayer p = players.get(index);
        p.resetPlay();
        if (getPhase() == Phase.BETTING) {
            bets[index] = -1;
            playWhenAllBetsIn();
        } else if (getPhase() == Phase.PLAYING && currentPlayer == p) {
            nextTurn(index);
        }
    }

    @Override
    public void endGame() {
        if (isGameOver) return;
        finish("Blackjack is over. " + chipLine(chips));
    }

    private static int value(List<Card> hand) {
        int total = 0, aces = 0;
        for (Card c : hand) {
            if (c.rank() == 1) aces++;
            total += c.rank() == 1 ? 11 : Math.min(10, c.rank());
        }
        while (total > 21 && aces-- > 0) total -= 10;
        return total;
    }
}
