/*
 * Drives a server with a local client for Alex and checks what that client shows as the age
 * changes: JEI hiding and revealing items, the HUD progress line and extraction meter, item
 * tooltips and the card-table buy-in slider. Each step runs server commands and then a client
 * command that prints the client's view. The assertions compare those lines before and after `ages
 * age set`.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;

import host.TestServer;
import java.util.List;
import org.junit.jupiter.api.Test;

/** On the local client of --client Alex: JEI; state sync, the HUD, tooltips and the buy-in slider. */
class ClientTest {
    @Test
    void jeiHidesLockedItemsUntilTheirAgeAndShowsTheInfoPages() throws Exception {
        try (TestServer s = new TestServer("", "Alex")) {
            List<String> out = s.run("join Alex op", "client");
            assertTrue(saw(out, "[jei] hidden 21: ") && saw(out, "[jei] info ages:unknown_relic: Items from ages the server has not reached"));
            out = s.run("ages age set 2");
            // After the turn to Age II, ten items come back, the diamond sword among them, and no
            // hidden line appears.
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[jei] shown 10: ") && l.contains("diamond_sword")) && !saw(out, "[jei] hidden"));
        }
    }

    @Test
    void theClientFollowsTheSyncedStateInItsHudTooltipsAndBuyInSlider() throws Exception {
        try (TestServer s = new TestServer("[misc]\nhud_progress_line = true\n", "Alex")) {
            List<String> out = s.run("join Alex op", "give Alex minecraft:diamond_sword", "give Alex minecraft:netherite_sword",
                    "give Alex ages:sealed_letter", "give Alex ages:star_seal", "tick 20", "client advanced");
            assertTrue(saw(out, "[hud] text \"Age I: The Hearth: 0 of 1 needed have beaten the Elder Guardian"));
            assertTrue(saw(out, "[tooltip] Unknown Relic | Sealed until Age II: The Well | Diamonds cut deeper in the Well. | Keep it: it opens when its age does. | wraps minecraft:diamond_sword"));
            assertTrue(saw(out, "[tooltip] Unknown Relic | Sealed until an age far from now |"));
            // The held-item line carries the sealed name but never the wrapped item id, while the
            // full tooltip above still names the wrapped item.
            assertTrue(saw(out, "[held] Unknown Relic | Sealed until Age II") && out.stream().noneMatch(l -> l.startsWith("[held]") && l.contains("wraps")), "sent redacted");
            assertTrue(saw(out, "[tooltip] Sealed Letter | A wax seal.") && saw(out, "[tooltip] Star Seal | Proof that the stars were reached."));
            out = s.run("tp Alex minecraft:overworld 0 -90 0", "tick 100", "client");
            assertTrue(saw(out, "[hud] text \"Below the bedrock: 0/200 Cave Marks, 0 min, mid\" at 4,15"));
            out = s.run("place Alex charta:oak_card_table 0 64 0", "client table 0 64 0 charta_casino:blackjack 0.5");
            assertTrue(saw(out, "text \"Buy-in: 100c\"") && saw(out, "tooltip \"The coins each player brings to the table, in steps of 10c, from 10c to 1000c.\""));
            // A slider value of 0.5 lands on option 50, which reads 500c: fifty steps of 10c.
            assertTrue(saw(out, "[screen] option Buy-in set to 50") && saw(out, "text \"Buy-in: 500c\""));
            out = s.run("ages age set 2", "client");
            assertTrue(saw(out, "[tooltip] Diamond Sword") && saw(out, "[tooltip] Unknown Relic | Sealed until Age III: The Crown"));
        }
    }
}
