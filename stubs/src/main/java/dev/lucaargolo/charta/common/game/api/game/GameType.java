// Stand-in for Charta's GameType (a registered card game: how to create one).
package dev.lucaargolo.charta.common.game.api.game;

import dev.lucaargolo.charta.common.game.api.CardPlayer;
import dev.lucaargolo.charta.common.game.api.card.Deck;
import dev.lucaargolo.charta.common.menu.AbstractCardMenu;
import java.util.*;
import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;

public record GameType<G extends Game<G, M>, M extends AbstractCardMenu<G, M>>(BiFunction<List<CardPlayer>, Deck, G> factory) {
    private static final Map<ResourceLocation, GameType<?, ?>> TYPES = new HashMap<>();

    public G create(List<CardPlayer> players, Deck deck) { return factory.apply(players, deck); }
    public static void register(ResourceLocation id, GameType<?, ?> type) { TYPES.put(id, type); }
    public static GameType<?, ?> get(ResourceLocation id) { return TYPES.get(id); }
}
