/*
 * Exercises the wheel, the market square and the founder's kit, then previews, observers and the
 * age kit, through TestServer commands and their output. Helpers statically imported from
 * ServerPlayTest do the setup: prepare seeds files such as the saved state or a datapack, json
 * reads a server file as JSON, and PACK and MCMETA supply the pack metadata. Wheel timing is
 * driven by ticks: 20 ticks let held items be rechecked, and 1200 ticks reach the minute check
 * that opens, or times out, a wheel window.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;
import static tech.daldaro.ages.ServerPlayTest.*;

import host.TestServer;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The wheel; the market square and the founder's kit; previews, observers and age kits. */
class WheelFounderPreviewTest {
    @Test
    void theCalendarOpensTheWheelAndASpinRevealsAPreviewAndUnwrapsIt() throws Exception {
        // The wheel is scheduled daily at 03:00 Asia/Tokyo; the next-window time printed later is
        // checked against this.
        try (TestServer s = new TestServer("[wheel]\nday = \"DAILY\"\nhour = 3\ntimezone = \"Asia/Tokyo\"\n")) {
            // Two previews are already open, and window_opens_at is 1, long past, yet the window
            // is not open until the minute check runs.
            prepare(s, "data/ages_state.json", "{\"ages\":{\"open_previews\":[\"minecraft/brewing\",\"minecraft/enchanting\"],\"wheel\":{\"window_opens_at\":1}}}");
            // After 20 ticks the diamond sword is no longer shown as itself; using the wheel
            // before the window opens only gives the "still" actionbar.
            List<String> out = s.run("join Alex op", "give Alex minecraft:diamond_sword", "tick 20", "place Alex ages:wheel 3 64 3", "use Alex 3 64 3");
            assertTrue(saw(out, "3, 64, 3 is Block{ages:wheel}[ready=false]") && saw(out, "[actionbar Alex] The wheel is still."));
            out = s.run("tick 1200", "use Alex 3 64 3", "inv Alex", "ages wheel");
            // The ready line comes from the 1200-tick minute check, not from a command.
            assertTrue(saw(out, "[chat Alex] The wheel is ready. Somebody go spin it."), "the calendar opens it");
            assertTrue(saw(out, "...and stops on Diamond Gear! (spun by Alex)") && saw(out, "[title Alex] Diamond Gear"));
            assertTrue(saw(out, "[inv Alex] 0: 1 minecraft:diamond_sword"), "its relics open");
            String status = out.stream().filter(l -> l.contains("Wheel: still; next window ")).findFirst().orElseThrow();
            // The status line has the form "next window <ISO time>;..." and is parsed, then
            // converted to Tokyo time, so the hour can be compared with the configured 3.
            ZonedDateTime next = ZonedDateTime.parse(status.split("next window ")[1].split(";")[0]).withZoneSameInstant(ZoneId.of("Asia/Tokyo"));
            assertEquals(3, next.getHour(), "the next window from the config");
            assertTrue(next.isAfter(ZonedDateTime.now()) && next.isBefore(ZonedDateTime.now().plusDays(1)) && status.contains("1 spins this age"));
            // The tier the wheel lands on is added to open_previews in the state file.
            assertTrue(json(s, "ages/state.json").get("open_previews").toString().contains("minecraft/diamond_gear"));
            // A wheel opened and spun by command now lands on nothing, because its pool is empty.
            assertTrue(saw(s.run("ages wheel open", "ages wheel spin"), "lands on nothing"), "an empty pool");
        }
    }

    @Test
    void whenNobodySpinsWithinTheWindowTheServerSpins() throws Exception {
        try (TestServer s = new TestServer("")) {
            // The window opened 25 hours ago, so the minute check spins on its own and credits the
            // Herald.
            long opened = System.currentTimeMillis() - 25 * 3_600_000L;
            prepare(s, "data/ages_state.json", "{\"ages\":{\"wheel\":{\"window_open\":true,\"window_opens_at\":" + opened + "}}}");
            List<String> out = s.run("join Alex op", "tick 1200", "ages wheel");
            assertTrue(saw(out, "(spun by the Herald)") && saw(out, "Wheel: still;"));
            assertEquals(1, json(s, "ages/state.json").getAsJsonArray("open_previews").size());
        }
    }

    @Test
    void aSpinFavoursTheHeavierTiers() throws Exception {
        try (TestServer s = new TestServer("")) {
            // A tier weighing 1,000,000 is added at age 2; all six spins must stop on it, and
            // closing its preview after each spin puts it back in the pool.
            prepare(s, PACK, MCMETA, "datapacks/t/data/ages/tiers/2/t.json", "{\"tiers\":[{\"id\":\"t/heavy\",\"name\":\"Heavy\",\"item_list\":[\"minecraft:torch\"],\"weight\":1000000}]}");
            for (int i = 0; i < 6; i++) {
                assertTrue(saw(s.run("ages wheel open", "ages wheel spin"), "...and stops on Heavy!"), "spin " + i);
                s.run("ages preview close t/heavy");
            }
        }
    }

    @Test
    void theMarketSquareIsKeptAndTheFounderKitComesFromItsFile() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op");
            // For width 16 around x 0 the box is -8..7: center minus half the width up to center
            // plus half minus one.
            assertTrue(saw(s.run("as Alex ages market here 16"), "Market square recorded: minecraft:overworld center 0, 64, 0, box x -8..7 z -8..7"));
            s.restart();
            assertTrue(saw(s.run("ages market"), "Market square: minecraft:overworld center 0, 64, 0"));
            assertTrue(saw(s.run("ages market clear", "ages market"), "No market square recorded"));
            s.run("join Alex");
            assertTrue(saw(s.run("ages kit founder Alex"), "Founder's kit: 8 stacks to Alex"));
            // With no kit file, the kit gives 8 stacks and writes a default file that lists
            // ages:wheel.
            assertTrue(Files.readString(s.dir.resolve("config/ages/founder-kit.json")).contains("ages:wheel"), "the default file is written");
            // A count of 70 torches splits into a stack of 64 and one of 6, and the unknown item
            // is reported instead of given, giving the "2 stacks" line.
            Files.writeString(s.dir.resolve("config/ages/founder-kit.json"), "{\"items\":[{\"item\":\"minecraft:torch\",\"count\":70},{\"item\":\"nope:x\"}]}");
            List<String> out = s.run("ages kit founder Alex", "inv Alex");
            assertTrue(saw(out, "Founder's kit: 2 stacks to Alex") && saw(out, "unknown item nope:x"));
            assertTrue(saw(out, "64 minecraft:torch") && saw(out, ": 6 minecraft:torch"));
        }
    }

    @Test
    void previewsOpenTiersEarlyObserversDoNotCountAndTheAgeKitNeedsItsTable() throws Exception {
        try (TestServer s = new TestServer("")) {
            // Age 2 is defined with a wheel capstone; at age 2, asking for the age kit reports
            // that no kit is given.
            prepare(s, PACK, MCMETA, "datapacks/t/data/ages/ages/2.json", "{\"number\":2,\"name\":\"The Well\",\"capstone\":{\"kind\":\"entity\",\"entity\":\"minecraft:wither\"}}");
            List<String> out = s.run("join Alex op", "join Bob", "give Alex minecraft:diamond_sword", "tick 20", "ages preview open minecraft/diamond_gear", "inv Alex");
            assertTrue(saw(out, "Preview minecraft/diamond_gear opened.") && saw(out, "[inv Alex] 0: 1 minecraft:diamond_sword"));
            assertTrue(saw(s.run("ages preview open minecraft/diamond_gear"), "already open"));
            assertTrue(saw(s.run("ages preview open minecraft/nope"), "No such tier: minecraft/nope"));
            // Closing the preview makes the sword show as an unknown relic again after 20 ticks.
            assertTrue(saw(s.run("ages preview close minecraft/diamond_gear", "tick 20", "inv Alex"), "[inv Alex] 0: 1 ages:unknown_relic"));
            // An observer is left out of the active count: 1 with Bob observing, 2 once removed.
            assertTrue(saw(s.run("ages observer add Bob", "ages age"), "1 active"));
            assertTrue(saw(s.run("ages observer remove Bob", "ages age"), "2 active"));
            assertTrue(saw(s.run("ages kit age Bob"), "Age kit (Age I: The Hearth): 3 stacks to Bob."));
            assertTrue(saw(s.run("ages age set 2", "ages kit age Alex"), "No kit given"));
        }
    }
}
