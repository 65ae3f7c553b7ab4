// Stand-in for Charta's GamePlay (what a player plays: cards and a slot/action code).
package dev.lucaargolo.charta.common.game.api;

import dev.lucaargolo.charta.common.game.api.card.Card;
import java.util.List;

public record GamePlay(List<Card> cards, int slot) {}
