// Stand-in for Charta's AbstractCardMenu (the screen of a running card game).
package dev.lucaargolo.charta.common.menu;

import dev.lucaargolo.charta.common.game.api.game.Game;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractCardMenu<G extends Game<G, M>, M extends AbstractCardMenu<G, M>> extends AbstractContainerMenu {
    protected final G game;

    protected AbstractCardMenu(int containerId, G game) {
        super(null, containerId);
        this.game = game;
    }

    public G getGame() { return game; }
    @Override public boolean stillValid(Player player) { return !game.isGameOver(); }
}
