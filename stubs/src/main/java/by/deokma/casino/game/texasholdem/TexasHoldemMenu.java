// Stand-in for Charta Casino's TexasHoldemMenu (the poker screen).
package by.deokma.casino.game.texasholdem;

import dev.lucaargolo.charta.common.menu.AbstractCardMenu;

public class TexasHoldemMenu extends AbstractCardMenu<TexasHoldemGame, TexasHoldemMenu> {
    public TexasHoldemMenu(int containerId, TexasHoldemGame game) { super(containerId, game); }
}
