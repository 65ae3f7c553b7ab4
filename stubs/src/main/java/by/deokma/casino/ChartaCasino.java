// Stand-in for Charta Casino's mod entry (mod id "charta_casino"): registers poker and blackjack with Charta.
package by.deokma.casino;

import by.deokma.casino.game.blackjack.BlackjackGame;
import by.deokma.casino.game.texasholdem.TexasHoldemGame;
import dev.lucaargolo.charta.common.game.api.game.GameType;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(ChartaCasino.MOD_ID)
public final class ChartaCasino {
    public static final String MOD_ID = "charta_casino";

    public ChartaCasino(IEventBus modBus) {
        GameType.register(ResourceLocation.fromNamespaceAndPath(MOD_ID, "texas_holdem"), new GameType<>(TexasHoldemGame::new));
        GameType.register(ResourceLocation.fromNamespaceAndPath(MOD_ID, "blackjack"), new GameType<>(BlackjackGame::new));
    }
}
