package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;
import static tech.daldaro.ages.ServerPlayTest.*;

import host.TestServer;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Relics wrap and unwrap at every tripwire; /ages relic, grant, revoke, grants. */
class RelicsTest {
    @Test
    void lockedItemsWrapAtEveryTripwireAndUnwrapForAGrantOrTheirAge() throws Exception {
        try (TestServer s = new TestServer("")) {
            prepare(s, PACK, MCMETA, "datapacks/t/data/t/loot_table/chests/vault.json",
                    "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:diamond_sword\"}]}]}");
            List<String> out = s.run("join Alex op", "give Alex minecraft:diamond_sword", "tick 20", "inv Alex", "as Alex ages relic inspect",
                    "drop Alex minecraft:diamond_sword", "loot t:chests/vault minecraft:overworld 1 64 1");
            assertTrue(saw(out, "[inv Alex] 0: 1 ages:unknown_relic"), "the sweep");
            assertTrue(saw(out, "[chat Alex] Relic x1 wraps minecraft:diamond_sword x1, tier minecraft/diamond_gear (age 2)"));
            assertTrue(saw(out, "dropped entity 1: 1 ages:unknown_relic"), "an item entity");
            assertTrue(saw(out, "[chest 1, 64, 1] 0: 1 ages:unknown_relic"), "loot");
            out = s.run("ages grant Alex minecraft:diamond_sword", "inv Alex", "tick 40", "pickup Alex", "ages grants Alex", "open Alex chest");
            assertTrue(saw(out, "[inv Alex] 0: 1 minecraft:diamond_sword"), "a grant unwraps at once");
            assertTrue(saw(out, "Alex picks up 1 minecraft:diamond_sword"), "a pickup");
            assertTrue(saw(out, "Alex: 1 grants") && saw(out, "minecraft:diamond_sword (admin:Server)"));
            assertTrue(saw(out, "[chest] 0: 1 minecraft:diamond_sword"), "a container");
            out = s.run("ages revoke Alex minecraft:diamond_sword", "open Alex merchant", "tick 20", "inv Alex");
            assertTrue(saw(out, "[merchant] offer 1 ages:unknown_relic"), "a trade");
            assertTrue(saw(out, "[inv Alex] 0: 1 ages:unknown_relic") && saw(out, "[inv Alex] 1: 1 ages:unknown_relic"), "revoked: wrapped again");
            assertFalse(saw(s.run("ages age set 2", "inv Alex"), "unknown_relic"), "the age opens them");
        }
    }

    @Test
    void aRelicKeepsTheStackCountAndCreativePlayersAreNotSwept() throws Exception {
        try (TestServer s = new TestServer("")) {
            assertTrue(saw(s.run("join Alex op", "give Alex minecraft:netherite_ingot 5", "tick 20", "inv Alex"), "[inv Alex] 0: 5 ages:unknown_relic"));
            assertTrue(saw(s.run("gamemode Alex creative", "give Alex minecraft:diamond_sword", "tick 20", "inv Alex"), "[inv Alex] 1: 1 minecraft:diamond_sword"));
            assertTrue(saw(s.run("gamemode Alex survival", "tick 20", "inv Alex"), "[inv Alex] 1: 1 ages:unknown_relic"));
            assertTrue(saw(s.run("ages age set 3", "inv Alex"), "[inv Alex] 0: 5 minecraft:netherite_ingot"));
        }
    }
}
