// Stand-in for Charta's Game (a card game at a table, ticked one scheduled action at a time).
package dev.lucaargolo.charta.common.game.api.game;

import dev.lucaargolo.charta.common.game.api.*;
import dev.lucaargolo.charta.common.game.api.card.*;
import dev.lucaargolo.charta.common.menu.AbstractCardMenu;
import java.util.*;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public abstract class Game<G extends Game<G, M>, M extends AbstractCardMenu<G, M>> {
    protected final List<CardPlayer> players;
    protected final Deck deck;
    protected final LinkedList<Runnable> scheduledActions = new LinkedList<>();
    private List<Card> pile = new ArrayList<>();
    public boolean isGameReady, isGameOver;
    protected CardPlayer currentPlayer;

    protected Game(List<CardPlayer> players, Deck deck) {
        this.players = List.copyOf(players);
        this.deck = deck;
    }

    public List<CardPlayer> getPlayers() { return players; }
    public CardPlayer getCurrentPlayer() { return currentPlayer; }
    public boolean isGameOver() { return isGameOver; }
    public int getMinPlayers() { return 1; }
    public int getMaxPlayers() { return 8; }
    public abstract List<GameOption<?>> getOptions();
    public Optional<Component> playerPredicate(List<CardPlayer> players) { return Optional.empty(); }
    public abstract void startGame();
    public abstract void endGame();

    public void tick() {
        if (isGameOver) return;
        Runnable next = scheduledActions.pollFirst();
        if (next != null) next.run();
        if (scheduledActions.isEmpty() && !isGameOver) isGameReady = true;
    }

    protected void table(Component message) {
        for (CardPlayer p : players) {
            if (p.getEntity() instanceof ServerPlayer sp && !sp.isRemoved()) sp.displayClientMessage(message, false);
        }
    }

    protected void awaitPlay(CardPlayer player, Consumer<GamePlay> then) {
        for (CardPlayer p : players) p.resetPlay();
        currentPlayer = player;
        player.afterPlay(then);
    }

    protected void delay(int ticks, Runnable then) {
        for (int i = 1; i < ticks; i++) scheduledActions.add(() -> {});
        scheduledActions.add(then);
        isGameReady = false;
    }

    protected void reshuffle() { pile = deck.shuffled(); }

    protected Card draw() {
        if (pile.isEmpty()) reshuffle();
        return pile.remove(pile.size() - 1);
    }

    protected String name(int index) { return players.get(index).getName().getString(); }

    protected void say(String line) { table(Component.literal(line)); }

    protected String chipLine(int[] chips) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < chips.length; i++) out.add(name(i) + " " + chips[i]);
        return "Chips: " + String.join(", ", out) + ".";
    }

    protected void finish(String line) {
        isGameOver = true;
        isGameReady = false;
        currentPlayer = null;
        scheduledActions.clear();
        for (CardPlayer p : players) p.resetPlay();
        say(line);
    }
}
