// Stand-in for Charta's Card (one playing card: suit and rank, 1 the ace).
package dev.lucaargolo.charta.common.game.api.card;

public record Card(Suit suit, int rank) {
    public enum Suit { SPADES, HEARTS, DIAMONDS, CLUBS }

    @Override public String toString() { return "A23456789TJQK".charAt(rank - 1) + "" + "SHDC".charAt(suit.ordinal()); }
}
