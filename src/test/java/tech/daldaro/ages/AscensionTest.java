/*
 * Drives a TestServer through console lines and checks the chat, boss bar, scoreboard and Herald
 * output of capstone credit and the ascension vote. Each test builds a fresh server in a temp
 * folder and stops it through try-with-resources. prepare, herald, uuid, advancement, PACK, MCMETA
 * and DAY come from ServerPlayTest by static import. Assertions match substrings of printed lines
 * with saw, so changing message wording breaks them.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;
import static tech.daldaro.ages.ServerPlayTest.*;

import host.TestServer;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Capstone credit, the progress line, the vote and its boss bar. */
class AscensionTest {

    @Test
    void aCapstoneKillCreditsRecentDamagersAndPlayersNearbyInTheCreditDimension() throws Exception {
        // An empty config leaves the Herald writing only its file and every ascension setting at
        // its default.
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob", "join Cara", "join Dave", "gamemode Cara creative",
                    "tp Bob minecraft:overworld 500 64 0", "tp Dave minecraft:overworld 300 64 0",
                    "spawn minecraft:elder_guardian minecraft:overworld 10 64 0", "hurt 1 by Bob", "hurt 1 by Cara", "kill 1 by Alex");
            // Bob hit it from afar, Alex stood by; creative Cara and absent Dave get nothing. 2 of 4 is short of 60%.
            List<String> out = s.run("ages age");
            // Four are active, Cara being creative still counts, but only Bob and Alex are
            // credited; 3 needed is 60% of 4 (2.4) rounded up, so 2 falls short and the line
            // reports the fallback opening in 21 days.
            assertTrue(saw(out, "Age I: The Hearth: 2 of 3 needed have beaten the Elder Guardian (Bob, Alex); 4 active; the vote opens anyway in 21 days"));
            // Relies on Gson writing type right before text, as the envelope adds them, and on
            // names listed in credit order, Bob's hit coming first.
            assertTrue(herald(s).contains("\"type\":\"capstone_beaten\",\"text\":\"Bob, Alex have beaten the Elder Guardian.\""));
            assertTrue(saw(s.run("scoreboard objectives list"), "[Age I: The Hearth: 2 of 3 needed have beaten the Elder Guardian (Bob, Alex); 4 active"));
            // Age III's dragon counts only in the End.
            s.run("ages age set 3", "spawn minecraft:ender_dragon minecraft:overworld 0 64 0", "kill 2 by Alex");
            assertTrue(saw(s.run("ages age"), "0 of 3 needed have beaten the Dragon; 4 active"));
            s.run("tp Alex minecraft:the_end 0 64 0", "spawn minecraft:ender_dragon minecraft:the_end 0 64 0", "kill 3 by Alex");
            assertTrue(saw(s.run("ages age"), "1 of 3 needed have beaten the Dragon (Alex); 4 active"));
        }
    }

    @Test
    void anAdvancementCapstoneCreditsItsEarnerAndTheLineCanHideNames() throws Exception {
        // show_names = false hides names in the line and drops the players field from the progress
        // envelope.
        try (TestServer s = new TestServer("[ascension]\nshow_names = false\n")) {
            // The datapack makes Age I's capstone an advancement; the line then names it by its
            // id, not its title.
            prepare(s, PACK, MCMETA, "datapacks/t/data/minecraft/advancement/story/mine_stone.json", advancement("Stone Age"),
                    "datapacks/t/data/ages/ages/1.json", "{\"number\":1,\"name\":\"The Hearth\","
                            + "\"capstone\":{\"kind\":\"advancement\",\"advancement\":\"minecraft:story/mine_stone\"}}");
            s.run("join Alex", "join Bob", "advance Alex minecraft:story/mine_stone");
            List<String> out = s.run("ages age");
            // Two active: 60% of 2 is 1.2, so 2 are needed and Alex alone is short.
            assertTrue(saw(out, "Age I: The Hearth: 1 of 2 needed have beaten minecraft:story/mine_stone; 2 active;"));
            assertFalse(saw(out, "(Alex)"));
            // Exactly one progress envelope was posted, and it carries no players field.
            assertEquals(List.of(false), herald(s).lines().filter(l -> l.contains("\"type\":\"progress\"")).map(l -> l.contains("players")).toList());
        }
    }

    @Test
    void theThresholdOpensTheVoteAndAMajorityTurnsTheAge() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob", "spawn minecraft:elder_guardian minecraft:overworld 10 64 0");
            // Bob stands near the kill, so both are credited; 2 of 2 meets the threshold and this
            // kill opens the vote.
            List<String> out = s.run("kill 1 by Alex");
            assertTrue(saw(out, "[chat Bob] The ascension vote is open: enough of you have beaten the Elder Guardian."));
            assertTrue(saw(out, "[chat Bob] Move the server to Age II: The Well?  [Yes]   [No]"));
            assertTrue(saw(out, "[bossbar Bob] name \"Ascension vote: 0 yes, 0 no, of 2. Closes in 71h\""));
            assertTrue(saw(s.run("ages age"), "2 of 2 needed have beaten the Elder Guardian (Alex, Bob); 2 active; the vote is open"));
            // Eve was not active when it opened; Bob, rejoining before he voted, is reminded.
            assertTrue(saw(s.run("join Eve"), "[chat Eve] An ascension vote is open, but you were not active when it opened."));
            assertTrue(saw(s.run("as Eve ages vote yes"), "[chat Eve] You were not active when the vote opened, so this one is not yours."));
            // Rejoining before voting re-sends the question and adds the boss bar again.
            out = s.run("leave Bob", "join Bob");
            assertTrue(saw(out, "[chat Bob] The ascension vote is open. Move the server to Age II: The Well?  [Yes]   [No]"));
            assertTrue(saw(out, "[bossbar Bob] add \"Ascension vote: 0 yes, 0 no, of 2."));
            out = s.run("as Alex ages vote yes");
            // progress 0.50 is 1 yes over 2 eligible voters.
            assertTrue(saw(out, "[bossbar Bob] name \"Ascension vote: 1 yes, 0 no, of 2.") && saw(out, "[bossbar Bob] progress 0.50"));
            // No title is shown while the vote is still open.
            assertTrue(saw(out, "[chat Alex] Your vote: yes.") && !saw(out, "[title"));
            out = s.run("as Bob ages vote yes");
            // 2 yes of 2 is a strict majority, so it passes at once; Eve, though not a voter,
            // still hears the result and sees the new age's title.
            assertTrue(saw(out, "[chat Eve] The ascension vote passed: 2 yes, 0 no, of 2.") && saw(out, "[bossbar Bob] remove"));
            assertTrue(saw(out, "[title Eve] Age II: The Well"));
            assertTrue(herald(s).contains("\"source\":\"vote\",\"vote\":{\"reason\":\"threshold\",\"result\":\"passed\",\"yes\":2,\"no\":0,\"active\":2}"));
        }
    }

    @Test
    void aFailedVoteHoldsTheRetryGateAndTheCeilingOpensOneAnyway() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob");
            // Opening a vote by hand needs op, so Bob's attempt fails at the command parser.
            assertTrue(saw(s.run("as Bob ages vote open"), "[chat Bob] Incorrect argument for command"));
            assertTrue(saw(s.run("ages vote open"), "[console] Vote opened."));
            assertTrue(saw(s.run("ages vote open"), "[console] A vote is already open."));
            // One no of two: yes can no longer reach a strict majority.
            List<String> out = s.run("as Alex ages vote no");
            assertTrue(saw(out, "[chat Bob] The ascension vote failed: 0 yes, 1 no, of 2.") && !saw(out, "[title"));
            assertTrue(saw(s.run("as Bob ages vote no"), "[chat Bob] There is no ascension vote open."));
            // The threshold is met, but the gate holds for vote_retry_hours.
            out = s.run("spawn minecraft:elder_guardian minecraft:overworld 10 64 0", "kill 1 by Alex", "ages age");
            assertFalse(saw(out, "The ascension vote is open"));
            assertTrue(saw(out, "The last vote failed; it may reopen in 72h.") && saw(out, "2 of 2 needed"));
            // Age IV is the last, so no vote can open there.
            assertTrue(saw(s.run("ages age set 4", "ages vote open"), "No vote: the server is in the last age."));
            // 22 days into Age I with one active player: the ceiling opens the vote at start.
            long now = System.currentTimeMillis();
            // The written state puts the age's opening 22 days back, past the 21-day fallback, and
            // marks only Alex as seen now, so one player is active.
            prepare(s, "data/ages_state.json", "{\"ages\":{\"age_opened_at\":" + (now - 22 * DAY)
                    + ",\"last_seen\":{\"" + uuid("Alex") + "\":" + now + "}}}");
            assertTrue(saw(s.run("ages age"), "The ascension vote is open: 0 yes, 0 no, of 1; closes in 71h."));
            assertTrue(herald(s).contains("\"reason\":\"ceiling\""));
            assertTrue(saw(s.run("join Alex"), "[chat Alex] The ascension vote is open. Move the server to Age II: The Well?"));
            s.run("as Alex ages vote no");
            // After a ceiling vote fails the gate is 168h, seven days, instead of the 72h after a
            // threshold vote; the message argument names that setting.
            assertTrue(saw(s.run("ages age"), "The last vote failed; it may reopen in 168h."), "ceiling_retry_days");
        }
    }
}
