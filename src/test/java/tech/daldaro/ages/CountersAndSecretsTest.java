/*
 * Tests player and server counters fed by kills, mined blocks, dimension visits, structure
 * entries, stats and PMMO levels. It also tests secrets, which fire their rewards when a counter
 * reaches a threshold on the minute tick. Secrets are JSON files written before a restart, and
 * their effects are read back as titles, chat, inventory, grants, counters and herald envelopes.
 * Sealed letters found through loot fire their server secret once.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;
import static tech.daldaro.ages.ServerPlayTest.*;

import host.TestServer;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Counters and their hooks; secrets, their minute evaluation and sealed letters. */
class CountersAndSecretsTest {

    /**
     * Writes one secret definition into config/ages/secrets, creating the folders first; each test
     * restarts the server after writing so the definition is loaded.
     */
    static void secret(TestServer s, String name, String json) throws Exception {
        Files.writeString(Files.createDirectories(s.dir.resolve("config/ages/secrets")).resolve(name), json);
    }

    @Test
    void countersFollowKillsVisitsStructuresStatsAndPmmoLevels() throws Exception {
        try (TestServer s = new TestServer("")) {
            secret(s, "v.json", "{\"id\":\"v\",\"scope\":\"player\",\"counter\":\"entered:minecraft:village\",\"on_fire\":{\"title\":\"Found it\"}}");
            s.restart();
            s.run("join Alex op", "spawn minecraft:zombie minecraft:overworld 3 64 0", "kill 1 by Alex", "break Alex minecraft:stone 1 64 1",
                    "xp Alex mining 1500", "structure minecraft:village minecraft:overworld 10 60 10 20 70 20", "tp Alex minecraft:overworld 5 64 5",
                    "tick 100", "ages age set 2", "tp Alex minecraft:the_nether 0 64 0");
            // The village box spans 10 to 20 on x and z, so standing at 5,64,5 must leave the
            // entered counter at zero.
            assertTrue(saw(s.run("ages counter get player Alex entered:minecraft:village"), "= 0"), "outside the box");
            // Moving inside the box counts the entry, and the extra 1200-tick step lets the minute
            // evaluation fire the secret's title.
            List<String> out = s.run("tp Alex minecraft:overworld 15 64 15", "tick 100", "tick 1200");
            assertTrue(saw(out, "[title Alex] Found it"));
            for (String key : List.of("killed:minecraft:zombie", "stat:minecraft:killed/minecraft:zombie", "stat:minecraft:mined/minecraft:stone",
                    "visited:minecraft:the_nether", "entered:minecraft:village")) {
                assertTrue(saw(s.run("ages counter get player Alex " + key), "Alex " + key + " = 1"), key);
            }
            // 1500 mining xp reads as level 15 through the pmmo counter.
            assertTrue(saw(s.run("ages counter get player Alex pmmo:mining"), "= 15"));
            s.run("ages counter set server foo 5", "ages counter add player Alex foo 2", "ages counter set player Alex foo 9");
            // Server foo is set to 5, and Alex's add of 2 brings it to 7; Alex's set to 9 changes
            // only his own value, not the server's.
            assertTrue(saw(s.run("ages counter get server foo"), "server foo = 7"), "a player add counts for the server, a set does not");
        }
    }

    @Test
    void aServerTotalKeepsAnOfflinePlayersLastValueOnce() throws Exception {
        try (TestServer s = new TestServer("")) {
            secret(s, "m.json", "{\"id\":\"m\",\"scope\":\"server\",\"counter\":\"stat:minecraft:mined/minecraft:stone\",\"threshold\":9,"
                    + "\"on_fire\":{\"herald\":{\"type\":\"clue\",\"text\":\"Stone stirs.\"}}}");
            s.restart();
            // Alex mines one stone and leaves, then Bob mines one, so the server total is 1 + 1 =
            // 2.
            s.run("join Alex", "break Alex minecraft:stone 1 64 1", "leave Alex", "join Bob", "break Bob minecraft:stone 2 64 2");
            String command = "ages counter get server stat:minecraft:mined/minecraft:stone";
            assertTrue(saw(s.run(command), "= 2"), "Alex's last value counts while he is away");
            assertTrue(saw(s.run("join Alex", command), "= 2"), "and only once when he is back");
        }
    }

    @Test
    void aRepeatingSecretFiresOncePerThresholdStepAndOnlyInItsAges() throws Exception {
        try (TestServer s = new TestServer("")) {
            secret(s, "r.json", "{\"id\":\"r\",\"scope\":\"player\",\"counter\":\"custom:x\",\"threshold\":2,\"once\":false,\"ages\":[2],"
                    + "\"on_fire\":{\"title\":\"Again\"}}");
            s.restart();
            s.run("join Alex op", "ages counter set player Alex \"custom:x\" 4");
            assertFalse(saw(s.run("tick 1200"), "Again"), "not live in Age I");
            s.run("ages age set 2");
            // Three minute ticks at value 4 with threshold 2 fire only twice, once per step, and
            // the third tick finds no new step.
            assertEquals(2, count(s.run("tick 1200", "tick 1200", "tick 1200"), "[title Alex] Again"), "4 is two steps of 2");
        }
    }

    @Test
    void secretsFireOnTheMinuteAndLettersFromLootFireTheirServerSecretOnce() throws Exception {
        try (TestServer s = new TestServer("")) {
            secret(s, "digger.json", "{\"id\":\"deep_digger\",\"scope\":\"player\",\"counter\":\"custom:digs\",\"threshold\":2,\"on_fire\":{"
                    + "\"items\":[{\"item\":\"minecraft:bread\",\"count\":3}],\"grants\":[\"minecraft:diamond_pickaxe\"],"
                    + "\"commands\":[\"ages counter add player {player} \\\"custom:rewarded\\\" 1\"],\"title\":\"Deep Digger\","
                    + "\"herald\":{\"type\":\"\",\"text\":\"{player} dug deep.\"}}}");
            secret(s, "map.json", "{\"id\":\"old_map\",\"scope\":\"server\",\"counter\":\"found:old_map\",\"placement\":{\"loot_table\":\"ages:chests/vault\","
                    + "\"chance\":1.0},\"letter_text\":\"The map shows a vein.\",\"on_fire\":{\"herald\":{\"type\":\"secret\",\"text\":\"The old map was read.\"},"
                    + "\"open_preview\":\"minecraft/diamond_gear\"}}");
            prepare(s, PACK, MCMETA, "datapacks/t/data/ages/loot_table/chests/vault.json", "{\"pools\":[]}");
            s.run("join Alex op");
            // With no ages listed in the definition, the secret is live in all four ages.
            assertTrue(saw(s.run("ages secrets list"), "deep_digger [player] custom:digs >= 2 ages [1, 2, 3, 4]"));
            List<String> out = s.run("loot ages:chests/vault minecraft:overworld 5 64 5", "loot ages:chests/vault minecraft:overworld 9 64 9");
            // Chance 1.0 puts the letter into the first vault roll, and the second roll adds none.
            assertEquals(1, count(out, "ages:sealed_letter"), "placed once per world");
            // The letter command hands Alex the old_map letter; using it prints its text and opens
            // its preview, which `ages age` then lists.
            out = s.run("ages secrets letter old_map Alex", "useitem Alex", "ages age");
            assertTrue(saw(out, "[chat Alex] The map shows a vein.") && saw(out, "Open previews: minecraft/diamond_gear"));
            assertTrue(herald(s).contains("\"type\":\"secret\",\"text\":\"The old map was read.\""));
            out = s.run("give Alex ages:sealed_letter", "useitem Alex", "inv Alex");
            // A letter with no secret attached only prints the blank-seal message and stays in
            // slot 0.
            assertTrue(saw(out, "[chat Alex] The seal is blank.") && saw(out, "[inv Alex] 0: 1 ages:sealed_letter"), "a blank letter is kept");
            s.run("ages counter set player Alex \"custom:digs\" 2");
            // The second minute tick shows that the once-only secret does not fire again at the
            // same counter value.
            out = s.run("tick 1200", "inv Alex", "ages grants Alex", "ages counter get player Alex custom:rewarded", "tick 1200");
            assertEquals(1, count(out, "[title Alex] Deep Digger"), "fires once");
            assertTrue(saw(out, "3 minecraft:bread") && saw(out, "minecraft:diamond_pickaxe (secret:deep_digger)") && saw(out, "custom:rewarded = 1"));
            // An empty herald type is recorded as personal_achievement, and {player} is replaced
            // by the player's name.
            assertTrue(herald(s).contains("\"type\":\"personal_achievement\",\"text\":\"Alex dug deep.\""));
        }
    }
}
