/*
 * Checks, through console lines and the world's event and Herald files, how a boss woken before
 * its age is scaled and denied credit, how an in-age boss credits its damagers, how travel into a
 * dimension is refused until its age, and how an advancement earned early is revoked and later
 * awarded. Each test starts a fresh TestServer with the helpers from ServerPlayTest.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;
import static tech.daldaro.ages.ServerPlayTest.*;

import host.TestServer;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Boss scaling and boss credit, the dimension gate, the advancement gate. */
class BossAndGatesTest {
    /**
     * World-relative path of a datapack advancement, used to write it and, in one test, to delete
     * it while the server is down.
     */
    static final String ENCHANT = "datapacks/t/data/minecraft/advancement/story/enchant_item.json";

    @Test
    void anEarlyBossIsScaledAndCreditsNobodyAnInAgeBossCreditsItsDamagersFromAfar() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob", "spawn minecraft:wither minecraft:overworld 5 64 0");
            // Age II's Wither in Age I, two in its party: x1.25 for Bob, x3 and x2 for one age early.
            String events = s.read("ages/events-" + YearMonth.now(ZoneOffset.UTC) + ".jsonl");
            // Worked: health 1.25 for a party of two times 3 for one age early gives 3.75; damage
            // takes only the early factor, 2.0.
            assertTrue(events.contains("\"health_x\":3.75") && events.contains("\"damage_x\":2.0"));
            assertTrue(herald(s).contains("Someone woke the Wither 1 age early."));
            s.run("kill 1 by Alex");
            // Out of its age the kill is heralded with no credit, and no boss stage is recorded
            // below.
            assertTrue(herald(s).contains("\"Alex have slain the Wither (out of its age; no credit).\""));
            assertFalse(saw(s.run("ages stages show Alex"), "boss:"));
            // In its age: Bob's damage from 90 blocks off still earns the boss credit.
            s.run("ages age set 2", "spawn minecraft:wither minecraft:overworld 10 64 0", "hurt 2 by Bob 100",
                    "tp Bob minecraft:overworld 100 64 0", "kill 2 by Alex");
            // Distance did not cost Bob the credit: both his boss and capstone stages are
            // recorded.
            assertTrue(saw(s.run("ages stages show Bob"), "boss:2/wither, capstone:2"));
            assertTrue(herald(s).contains("\"Bob, Alex have slain the Wither.\""));
        }
    }

    @Test
    void anEarlyTagOutlivesTheTurnAndATaggedBossWithNoRowIsOnlyHeralded() throws Exception {
        try (TestServer s = new TestServer("")) {
            // Tagging zombie as a boss with no age row gives its kill a Herald line but no stage.
            prepare(s, PACK, MCMETA, "datapacks/t/data/ages/tags/entity_type/bosses.json", "{\"values\":[\"minecraft:zombie\"]}");
            s.run("join Alex op", "spawn minecraft:wither minecraft:overworld 5 64 0", "ages age set 2", "kill 1 by Alex",
                    "spawn minecraft:zombie minecraft:overworld 5 64 0", "kill 2 by Alex");
            assertTrue(herald(s).contains("\"Alex have slain the Wither (out of its age; no credit).\""));
            assertTrue(herald(s).contains("\"Alex have slain Zombie.\""));
            assertFalse(saw(s.run("ages stages show Alex"), "boss:"));
        }
    }

    @Test
    void aDimensionIsSealedUntilTheEarliestAgeThatOpensItButSpectatorsPass() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob");
            List<String> out = s.run("tp Bob minecraft:the_nether 0 64 0");
            assertTrue(saw(out, "[actionbar Bob] This place is sealed until Age II: The Well."));
            assertTrue(saw(out, "[host] travel to minecraft:the_nether cancelled"));
            // A spectator passes the seal.
            assertTrue(saw(s.run("gamemode Bob spectator", "tp Bob minecraft:the_nether 0 64 0"), "[host] Bob at minecraft:the_nether"));
            s.run("gamemode Bob survival", "tp Bob minecraft:overworld 0 64 0", "ages age set 2");
            assertTrue(saw(s.run("tp Bob minecraft:the_nether 0 64 0"), "[host] Bob at minecraft:the_nether"));
            // The End opens in Age III; the notice waits five seconds between refusals.
            out = s.run("tp Bob minecraft:the_end 0 64 0");
            // The Nether refusal moments earlier started the five-second wait, so this refusal is
            // silent.
            assertTrue(saw(out, "[host] travel to minecraft:the_end cancelled") && !saw(out, "[actionbar"));
        }
    }

    @Test
    void aHeldAdvancementIsRevokedUntilItsAgeThenAwardedBack() throws Exception {
        try (TestServer s = new TestServer("")) {
            prepare(s, PACK, MCMETA, ENCHANT, advancement("Enchanter"));
            // Earned in Age I, the advancement is revoked and recorded as held.
            s.run("join Alex op", "advance Alex minecraft:story/enchant_item");
            assertTrue(saw(s.run("ages advancements held Alex"), "Alex holds 1 advancements: minecraft:story/enchant_item"));
            assertTrue(saw(s.run("ages advancements release Alex"), "Released 0 held advancements for Alex."));
            // It was revoked, so the award at the turn completes it anew.
            assertTrue(saw(s.run("ages age set 2"), "[chat Alex] Alex has made the advancement [Enchanter]"));
            assertTrue(saw(s.run("ages advancements held Alex"), "Alex holds 0 advancements"));
        }
    }

    @Test
    void aHeldAdvancementThatNoLongerExistsIsDroppedAtTheTurn() throws Exception {
        try (TestServer s = new TestServer("")) {
            prepare(s, PACK, MCMETA, ENCHANT, advancement("Enchanter"));
            // The stop saves; the advancement file is deleted while down, so the next start boots
            // without it.
            s.run("join Alex op", "advance Alex minecraft:story/enchant_item", "stop");
            Files.delete(s.world.resolve(ENCHANT));
            s.start();
            s.run("join Alex");
            // The held entry survives the restart even though its advancement is gone.
            assertTrue(saw(s.run("ages advancements held Alex"), "Alex holds 1 advancements"));
            List<String> out = s.run("ages age set 2", "ages advancements held Alex");
            // The turn drops the entry instead of awarding it, and the age still turns.
            assertTrue(saw(out, "The age is now Age II: The Well.") && saw(out, "Alex holds 0 advancements"));
        }
    }
}
