// Stand-in for Charta Casino's TexasHoldemGame (plain no-limit hold'em with blinds and a pause between hands).
package by.deokma.casino.game.texasholdem;

import dev.lucaargolo.charta.common.game.api.*;
import dev.lucaargolo.charta.common.game.api.card.*;
import dev.lucaargolo.charta.common.game.api.game.*;
import java.util.*;
import java.util.stream.IntStream;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Play codes: 100 fold, 101 check/call, 102 raise by the big blind, 103 all-in, 200+N raise by N. */
public class TexasHoldemGame extends Game<TexasHoldemGame, TexasHoldemMenu> {
    public enum Phase { PREFLOP, FLOP, TURN, RIVER, SHOWDOWN }
    private static final String[] HANDS = {"high card", "pair", "two pair", "trips", "straight", "flush",
            "full house", "quads", "straight flush"};

    private final GameOption.Number STARTING_CHIPS_OPT = new GameOption.Number(10, 1, 127,
            Component.literal("Starting chips"), Component.literal("Ten times this per seat."));
    private final GameOption.Number BIG_BLIND_OPT = new GameOption.Number(2, 1, 127,
            Component.literal("Big blind"), Component.literal("The small blind is half of it."));

    public int[] chips = new int[players.size()], roundBets = new int[players.size()], totalCommitted = new int[players.size()];
    public boolean[] folded = new boolean[players.size()];
    public int pot, currentBet, phaseOrdinal, skipVoteMask;
    public boolean isPaused;
    private final boolean[] acted = new boolean[players.size()];
    private final List<List<Card>> holes = new ArrayList<>();
    private final List<Card> community = new ArrayList<>();
    private int dealerIndex;

    public TexasHoldemGame(List<CardPlayer> players, Deck deck) { super(players, deck); }

    @Override public int getMinPlayers() { return 2; }
    @Override public List<GameOption<?>> getOptions() { return List.of(STARTING_CHIPS_OPT, BIG_BLIND_OPT); }
    public int getStartingChips() { return STARTING_CHIPS_OPT.get() * 10; }
    public int getBigBlind() { return BIG_BLIND_OPT.get(); }
    public Phase getPhase() { return Phase.values()[phaseOrdinal]; }

    @Override
    public void startGame() {
        Arrays.fill(chips, getStartingChips());
        say("Texas Hold'em: " + players.size() + " seats, big blind " + getBigBlind() + ".");
        scheduledActions.add(this::startHand);
    }

    private void startHand() {
        isPaused = false;
        currentPlayer = null;
        reshuffle();
        community.clear();
        holes.clear();
        pot = 0;
        Arrays.fill(roundBets, 0);
        Arrays.fill(totalCommitted, 0);
        Arrays.fill(acted, false);
        for (int i = 0; i < chips.length; i++) {
            holes.add(new ArrayList<>());
            folded[i] = chips[i] <= 0;
        }
        if (countPlayersWithChips() < 2) {
            endGame();
            return;
        }
        phaseOrdinal = Phase.PREFLOP.ordinal();
        if (chips[dealerIndex] <= 0) dealerIndex = nextWithChips(dealerIndex);
        for (int i = 0; i < chips.length; i++) {
            if (folded[i]) continue;
            holes.get(i).add(draw());
            holes.get(i).add(draw());
            if (players.get(i).getEntity() instanceof ServerPlayer sp) sp.displayClientMessage(Component.literal("Your cards: " + holes.get(i)), false);
        }
        int sb = countPlayersWithChips() == 2 ? dealerIndex : nextWithChips(dealerIndex);
        int bb = nextWithChips(sb);
        commit(sb, Math.max(1, getBigBlind() / 2));
        commit(bb, getBigBlind());
        currentBet = Math.max(roundBets[sb], roundBets[bb]);
        say("New hand: dealer " + name(dealerIndex) + ", " + name(sb) + " posts " + roundBets[sb] + ", " + name(bb) + " posts " + roundBets[bb] + ".");
        nextTurn(bb);
    }

    private int nextWithChips(int from) {
        for (int k = 1; k <= chips.length; k++) if (chips[(from + k) % chips.length] > 0) return (from + k) % chips.length;
        return from;
    }

    private void commit(int i, int amount) {
        int a = Math.max(0, Math.min(amount, chips[i]));
        chips[i] -= a;
        roundBets[i] += a;
        totalCommitted[i] += a;
        pot += a;
    }

    private boolean canAct(int i) { return !folded[i] && chips[i] > 0; }

    private void nextTurn(int from) {
        if (countActivePlayers() <= 1) {
            currentPlayer = null;
            awardPotToLastPlayer();
            onHandComplete();
            return;
        }
        long able = IntStream.range(0, chips.length).filter(this::canAct).count();
        for (int k = 1; k <= chips.length; k++) {
            int i = (from + k) % chips.length;
            if (canAct(i) && (roundBets[i] < currentBet || !acted[i] && able > 1)) {
                int toCall = currentBet - roundBets[i];
                say(name(i) + " to act" + (toCall > 0 ? " (" + toCall + " to call)" : "") + ", pot " + pot + ".");
                awaitPlay(players.get(i), play -> onPlay(i, play));
                return;
            }
        }
        nextStreet();
    }

    private void onPlay(int i, GamePlay play) {
        if (isGameOver || isPaused || currentPlayer != players.get(i)) return;
        int code = play.slot();
        if (code == 100 || folded[i]) {
            folded[i] = true;
            say(name(i) + " folds.");
        } else if (code == 101) {
            raiseTo(i, currentBet);
        } else if (code == 102 || code == 103 || code >= 200) {
            raiseTo(i, code == 103 ? roundBets[i] + chips[i] : currentBet + Math.max(getBigBlind(), code - 200));
        } else {
            awaitPlay(players.get(i), p -> onPlay(i, p));
            return;
        }
        acted[i] = true;
        nextTurn(i);
    }

    private void raiseTo(int i, int target) {
        int before = roundBets[i];
        commit(i, target - before);
        String allIn = chips[i] == 0 ? " (all in)." : ".";
        if (roundBets[i] > currentBet) {
            currentBet = roundBets[i];
            for (int j = 0; j < acted.length; j++) acted[j] = j == i;
            say(name(i) + " raises to " + currentBet + allIn);
        } else {
            say(name(i) + (roundBets[i] == before ? " checks." : " calls " + roundBets[i] + allIn));
        }
    }

    private void nextStreet() {
        currentPlayer = null;
        Arrays.fill(roundBets, 0);
        Arrays.fill(acted, false);
        currentBet = 0;
        Phase phase = getPhase();
        if (phase == Phase.RIVER) {
            doShowdown();
            onHandComplete();
            return;
        }
        for (int k = 0; k < (phase == Phase.PREFLOP ? 3 : 1); k++) community.add(draw());
        phaseOrdinal = phase.ordinal() + 1;
        say(getPhase() + ": " + community + ", pot " + pot + ".");
        nextTurn(dealerIndex);
    }

    private void doShowdown() {
        phaseOrdinal = Phase.SHOWDOWN.ordinal();
        int[] score = new int[chips.length];
        int top = -1;
        for (int i = 0; i < chips.length; i++) {
            if (folded[i]) continue;
            List<Card> all = new ArrayList<>(holes.get(i));
            all.addAll(community);
            score[i] = best(all);
            top = Math.max(top, score[i]);
            say(name(i) + " shows " + holes.get(i) + ": " + HANDS[score[i] >> 20] + ".");
        }
        List<Integer> winners = new ArrayList<>();
        for (int i = 0; i < chips.length; i++) if (!folded[i] && score[i] == top) winners.add(i);
        for (int w = 0; w < winners.size(); w++) {
            int share = pot / winners.size() + (w == 0 ? pot % winners.size() : 0);
            chips[winners.get(w)] += share;
            say(name(winners.get(w)) + " wins " + share + ".");
        }
        pot = 0;
    }

    private void awardPotToLastPlayer() {
        for (int i = 0; i < folded.length; i++) {
            if (!folded[i]) {
                chips[i] += pot;
                say(name(i) + " takes the pot of " + pot + ".");
                pot = 0;
                return;
            }
        }
    }

    private void onHandComplete() {
        currentPlayer = null;
        broadcastChipStandings();
        if (countPlayersWithChips() <= 1) {
            endGame();
            return;
        }
        advanceDealer();
        isPaused = true;
        skipVoteMask = 0;
        isGameReady = false;
        say("Next hand in 5 seconds.");
        final int[] left = {100};
        scheduledActions.add(() -> pauseTick(left));
    }

    private void pauseTick(int[] left) {
        if (!isPaused) return;
        if (--left[0] > 0) scheduledActions.addFirst(() -> pauseTick(left));
        else startNextHandFromPause();
    }

    public void voteSkipPause(int playerIndex) {
        if (!isPaused || isGameOver) return;
        skipVoteMask |= 1 << playerIndex;
        for (int i = 0; i < chips.length; i++) if (chips[i] > 0 && (skipVoteMask & (1 << i)) == 0) return;
        scheduledActions.clear();
        startNextHandFromPause();
    }

    private void startNextHandFromPause() {
        isPaused = false;
        skipVoteMask = 0;
        startHand();
    }

    private int countPlayersWithChips() { return (int) Arrays.stream(chips).filter(c -> c > 0).count(); }

    private long countActivePlayers() {
        long c = 0;
        for (boolean f : folded) if (!f) c++;
        return c;
    }

    private void broadcastChipStandings() { say(chipLine(chips)); }

    private void advanceDealer() { dealerIndex = nextWithChips(dealerIndex); }

    @Override
    public void endGame() {
        if (isGameOver) return;
        isPaused = false;
        finish("Texas Hold'em is over.");
    }

    private static int best(List<Card> cards) {
        int n = cards.size(), best = 0;
        for (int a = 0; a < n; a++) for (int b = a + 1; b < n; b++) {
            List<Card> five = new ArrayList<>(cards);
            five.remove(b);
            five.remove(a);
            best = Math.max(best, score(five));
        }
        return best;
    }

    private static int score(List<Card> five) {
        int[] count = new int[15];
        boolean flush = true;
        for (Card c : five) {
            count[c.rank() == 1 ? 14 : c.rank()]++;
            flush &= c.suit() == five.get(0).suit();
        }
        int straightHigh = 0;
        for (int hi = 14; hi >= 5 && straightHigh == 0; hi--) {
            boolean run = true;
            for (int r = hi; r > hi - 5; r--) run &= count[r == 1 ? 14 : r] == 1;
            if (run) straightHigh = hi;
        }
        List<Integer> order = new ArrayList<>();
        for (int c = 4; c >= 1; c--) for (int r = 14; r >= 2; r--) if (count[r] == c) order.add(r);
        int first = count[order.get(0)], second = order.size() > 1 ? count[order.get(1)] : 0;
        int cat = straightHigh > 0 && flush ? 8 : first == 4 ? 7 : first == 3 && second == 2 ? 6 : flush ? 5
                : straightHigh > 0 ? 4 : first == 3 ? 3 : first == 2 && second == 2 ? 2 : first == 2 ? 1 : 0;
        int tie = 0;
        if (straightHigh > 0) tie = straightHigh;
        else for (int r : order) tie = (tie << 4) | r;
        return (cat << 20) | tie;
    }
}
