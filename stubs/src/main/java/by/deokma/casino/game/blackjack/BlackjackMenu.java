// Stand-in for Charta Casino's BlackjackMenu (the blackjack screen).
package by.deokma.casino.game.blackjack;

import dev.lucaargolo.charta.common.menu.AbstractCardMenu;

public class BlackjackMenu extends AbstractCardMenu<BlackjackGame, BlackjackMenu> {
    public BlackjackMenu(int containerId, BlackjackGame game) { super(containerId, game); }
}
