/*
 * Plays card tables through the casino dev commands on a TestServer with dev_commands on, checking
 * buy-ins, rebuys, cash-outs, a full wallet paying into the bank, and what the ledger pays back
 * after a crash or an orderly stop. seated builds each table the same way before a test acts, and
 * balance reads one player's wallet line, so tests can compare coins before and after.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;

import host.TestServer;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Coin tables through the dev commands, with the crash and stop cases the ledger rests on. */
class CasinoTest {
    /**
     * Chair spots around the table, one per seat; seated handles at most three names, the array's
     * length.
     */
    static final String[] CHAIRS = {"1 64 0", "-1 64 0", "0 64 1"};

    /** The players join with 500c wallets and sit at a table at 0 64 0. */
    static TestServer seated(String... names) throws Exception {
        TestServer s = new TestServer("[casino]\ndev_commands = true\n");
        // The first name joins as op and places the table and, below, every chair.
        s.run("join " + names[0] + " op", "place " + names[0] + " charta:oak_card_table 0 64 0");
        for (int i = 0; i < names.length; i++) {
            if (i > 0) s.run("join " + names[i]);
            s.run("place " + names[0] + " charta:oak_game_chair " + CHAIRS[i], "ages casino dev wallet " + names[i] + " 500",
                    "ages casino dev sit " + names[i] + " " + CHAIRS[i]);
        }
        return s;
    }

    static String balance(TestServer s, String name) {
        // The first line of the form "<name>: wallet ...", or an empty string when none is
        // printed.
        return s.run("ages casino dev balance " + name).stream().filter(l -> l.contains(name + ": wallet")).findFirst().orElse("");
    }

    @Test
    void pokerBuysInRebuysAndCashesOut() throws Exception {
        try (TestServer s = seated("Alex", "Bob")) {
            s.run("ages casino dev wallet Bob 50");
            // A stake of 10 asks a 100c buy-in, which Bob's 50c cannot cover, so the game does not
            // start.
            assertTrue(saw(s.run("ages casino dev start 0 64 0 poker 10"), "Bob cannot afford the 100c buy-in (wallet: 50c)."));
            s.run("ages casino dev wallet Bob 500");
            List<String> out = s.run("ages casino dev start 0 64 0 poker 10", "tick 5");
            // Both players bought in, one line each.
            assertEquals(2, out.stream().filter(l -> l.contains("You bought in for 100c.")).count());
            // All in until one holds every chip (a split pot deals again).
            for (int i = 0; i < 5 && !saw(out, "Rebuy for 100c"); i++) {
                out = s.run("ages casino dev act Alex allin", "ages casino dev act Bob allin", "ages casino dev act Alex allin", "tick 120");
            }
            assertTrue(saw(out, "Too few players have chips to play on. Rebuy for 100c within 30 seconds"));
            out = s.run("as Alex ages casino rebuy", "as Bob ages casino rebuy");
            assertTrue(saw(out, "You rebought for 100c and now hold 100 chips.") && saw(out, "chips; a rebuy opens below 2."));
            assertTrue(saw(s.run("ages casino dev stand Bob", "tick 5"), "Texas Hold'em is over."));
            // With the game over, the ledger holds and owes nothing.
            assertTrue(saw(s.run("ages casino ledger"), "live held 0c over 0 players; owed 0c over 0"));
            int total = 0;
            // Both began with 500c, so after every buy-in, rebuy and cash-out the wallets must
            // still sum to 1000.
            for (String n : List.of("Alex", "Bob")) total += Integer.parseInt(balance(s, n).replaceAll(".*wallet (\\d+)c.*", "$1"));
            assertEquals(1000, total);
        }
    }

    @Test
    void blackjackDoubleFromAFullNetheriteWalletAndChangeToInventoryAndBank() throws Exception {
        try (TestServer s = seated("Alex", "Bob")) {
            s.run("ages casino dev walletfull Alex");
            // With the wallet full, the change from the buy-in lands in the inventory as gold
            // coins.
            assertTrue(saw(s.run("ages casino dev start 0 64 0 blackjack 10 5", "inv Alex"), "9 lightmanscurrency:coin_gold"));
            assertEquals("[console] Alex: wallet 38300000c, bank 0c", balance(s, "Alex"));
            String turn = "-";
            for (int i = 0; i < 3 && turn.equals("-"); i++) { // both dealt 21: no turn, next round
                // Reads whose turn it is from the table dump's current field; "-" means no PLAYING
                // line was printed.
                turn = s.run("tick 60", "ages casino dev act Alex bet-10", "ages casino dev act Bob bet-10", "tick 3", "ages casino dev table 0 64 0")
                        .stream().filter(l -> l.contains("phase PLAYING")).map(l -> l.replaceAll(".* current (\\S+) .*", "$1")).findFirst().orElse("-");
            }
            // Doubling a 10 bet makes it 20.
            assertTrue(saw(s.run("ages casino dev act " + turn + " double"), turn + " doubles to 20: "));
            // A double ends the turn, so a hit after it is refused.
            assertTrue(saw(s.run("ages casino dev act " + turn + " hit"), "not " + turn + "'s turn"));
            // Alex's full wallet takes no payout: it goes to the bank.
            List<String> out = s.run("ages casino dev stand Alex", "tick 5");
            assertTrue(saw(out, "[chat Alex] You cashed out ") && saw(out, "c: 0c into your wallet, "));
        }
    }

    @Test
    void settledAndOrphanedCoinsSurviveACrash() throws Exception {
        try (TestServer s = seated("Alex", "Bob", "Cara")) {
            // Bob leaves mid-hand and, one tick later, the casino settles what it owes him.
            s.run("ages casino dev start 0 64 0 poker 10", "tick 5", "leave Bob", "tick 1");
            assertTrue(saw(s.run("join Bob"), "[chat Bob] The casino paid you the 98c it owed you"));
            String bob = balance(s, "Bob");
            s.run("ages casino dev act Alex fold", "tick 25");
            s.start(); // a crash: nothing more is saved
            s.run("join Bob");
            // Bob's balance after the crash equals the one before it: the settled payment was
            // neither lost nor paid again.
            assertEquals(bob, balance(s, "Bob"));
            // Cara's coins, left at the table by the crash, are still paid on her next join.
            assertTrue(saw(s.run("join Cara"), "[chat Cara] The casino paid you the"));
        }
    }

    @Test
    void aStopVoidsTheHandAndPaysEveryStackBack() throws Exception {
        try (TestServer s = seated("Alex", "Bob")) {
            s.run("ages casino dev start 0 64 0 poker 10", "tick 5");
            // restart runs stop, which voids the hand, then starts again.
            s.restart();
            s.run("join Alex", "join Bob");
            // Both wallets are back at 500c: each stack was paid back in full.
            assertEquals("[console] Alex: wallet 500c, bank 0c", balance(s, "Alex"));
            assertEquals("[console] Bob: wallet 500c, bank 0c", balance(s, "Bob"));
        }
    }
}
