// Stand-in for Charta's Deck (the cards a table deals from).
package dev.lucaargolo.charta.common.game.api.card;

import java.util.*;

public class Deck {
    private final List<Card> cards;
    public Deck(List<Card> cards) { this.cards = List.copyOf(cards); }

    public static Deck standard() {
        List<Card> cards = new ArrayList<>();
        for (Card.Suit s : Card.Suit.values()) for (int r = 1; r <= 13; r++) cards.add(new Card(s, r));
        return new Deck(cards);
    }

    public List<Card> shuffled() {
        List<Card> pile = new ArrayList<>(cards);
        Collections.shuffle(pile);
        return pile;
    }
}
