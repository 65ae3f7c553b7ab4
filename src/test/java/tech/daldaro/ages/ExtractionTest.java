/*
 * Follows a player's run below the bedrock: entering it, scoring chunks, kills and ores, being
 * paid Cave Marks on the way back up, and the HUD meter that shows while a run is on. Runs are
 * driven with tp, tick and kill commands. They are checked through the `ages extraction` report,
 * inventory, the saved playerdata file, herald text and client output. A creative player is
 * checked to get no run at all.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;
import static tech.daldaro.ages.ServerPlayTest.*;

import host.TestServer;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Runs below the bedrock, their payout, death below and the meter on the client. */
class ExtractionTest {
    /**
     * Prefix of the HUD line for a running meter; when it is missing from client output, no run is
     * shown.
     */
    static final String METER = "[hud] text \"Below the bedrock:";

    @Test
    void aRunPaysItsPointsOnTheWayUpAndDeathOrResetTurnsTheMeterOff() throws Exception {
        try (TestServer s = new TestServer("", "Alex")) {
            s.run("join Alex op", "tp Alex minecraft:overworld 0 -60 0");
            assertTrue(saw(s.run("tick 20"), "[chat Alex] You are below the bedrock."));
            // Two chunks, a kill and an ore below the line: 4 points, x0.5 under five minutes, x1.5 mid.
            s.run("tp Alex minecraft:overworld 40 -90 0", "tick 20", "spawn minecraft:zombie minecraft:overworld 40 -90 1",
                    "kill 1 by Alex", "break Alex ages:deep_ore 41 -90 0",
                    "drop Alex minecraft:stone_pickaxe", "drop Alex minecraft:bread", "tick 40", "pickup Alex");
            // 4 points × 0.5 × 1.5 gives 3 Cave Marks, the amount paid on surfacing below.
            assertTrue(saw(s.run("ages extraction Alex"), "Alex: 4 points, 0 active min (x0.5), deepest mid (x1.5), 2 chunks; 3 marks now (cap 200)"));
            s.run("tp Alex minecraft:overworld 60 64 0", "tick 20", "leave Alex", "join Alex");
            assertTrue(saw(s.run("inv Alex"), "3 ages:cave_mark"));
            assertTrue(herald(s).contains("\"Alex came up from below the bedrock with 3 Cave Marks after 0 minutes (mid).\""));
            String saved = s.read("playerdata/" + uuid("Alex") + ".json").replaceAll("\\s", "");
            // The picked-up pickaxe is saved with its warzone_origin stamp, while the bread is
            // saved without components.
            assertTrue(saved.contains("pickaxe\",\"components\":{\"ages:warzone_origin") && saved.contains("bread\"}"));
            // The meter shows while a run is on, and a reset or a death below turns it off.
            s.run("tp Alex minecraft:overworld 0 -90 0", "tick 100");
            assertTrue(saw(s.run("client"), METER));
            assertFalse(saw(s.run("ages extraction reset Alex", "client"), METER));
            s.run("tick 100");
            List<String> out = s.run("kill Alex", "client");
            assertTrue(saw(out, "[chat Alex] You died below the bedrock.") && !saw(out, METER));
            assertTrue(herald(s).contains("\"type\":\"death_below\""));
        }
    }

    @Test
    void aCreativePlayerHasNoRunAndOneGoingIsDroppedUnpaid() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "tp Alex minecraft:overworld 0 -90 0", "tick 20", "gamemode Alex creative");
            List<String> out = s.run("tick 20", "ages extraction Alex", "inv Alex");
            // A creative player gets an extraction payload with active=false, and nothing is paid
            // or given.
            assertTrue(saw(out, "ages:extraction ExtractionPayload[active=false"));
            assertTrue(saw(out, "Alex: no run below the bedrock.") && !saw(out, "You came up") && !saw(out, "[inv Alex]"));
            // A later tick in creative still finds no run.
            assertTrue(saw(s.run("tick 20", "ages extraction Alex"), "Alex: no run below the bedrock."));
        }
    }
}
