/*
 * Covers joining and leaving, the age turn, and the repair of an interrupted turn. It also holds
 * the static helpers the other test classes import: offline UUIDs, the herald month file, JSON
 * reads of world files, a stop-write-start prepare step, a minimal datapack manifest and a count
 * of output lines. Tests seed state by writing world files between a stop and a start. They then
 * drive commands and check chat, inventory, payload lines, saved JSON and herald envelopes.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.TestServer;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Login and logout, the age turn and its repair. */
class ServerPlayTest {
    /**
     * One day in milliseconds, used to backdate age_opened_at.
     */
    static final long DAY = 86_400_000L;

    /**
     * Builds the name-based UUID from "OfflinePlayer:" plus the name, the key under which a
     * player's playerdata file and state entries are stored.
     */
    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Reads the herald file for the current year and month in UTC.
     */
    static String herald(TestServer s) {
        return s.read("ages/herald-" + YearMonth.now(ZoneOffset.UTC) + ".jsonl");
    }

    static JsonObject json(TestServer s, String path) {
        return JsonParser.parseString(s.read(path)).getAsJsonObject();
    }

    /** Stops the server, writes world files (path, text, path, text...), starts it again. */
    static void prepare(TestServer s, String... files) throws Exception {
        s.run("stop");
        // Arguments must come in path/text pairs; an odd count throws after the server has already
        // been stopped.
        for (int i = 0; i < files.length; i += 2) s.write(files[i], files[i + 1]);
        s.start();
    }

    static final String PACK = "datapacks/t/pack.mcmeta";
    /**
     * The smallest pack.mcmeta for the test datapack under datapacks/t.
     */
    static final String MCMETA = "{\"pack\":{\"pack_format\":48,\"description\":\"t\"}}";

    /**
     * An advancement with a title and one impossible criterion, so only a command grant can
     * complete it.
     */
    static String advancement(String title) {
        return "{\"display\":{\"title\":\"" + title + "\"},\"criteria\":{\"x\":{\"trigger\":\"minecraft:impossible\"}}}";
    }

    /**
     * Counts output lines that contain the fragment, not the occurrences within one line.
     */
    static long count(List<String> out, String fragment) {
        return out.stream().filter(l -> l.contains(fragment)).count();
    }

    @Test
    void firstJoinRecordsTheAgeAndGivesTheKitOnceEveryJoinReleasesCleansAndSettles() throws Exception {
        // The warzone_origin stamp put on both of Dana's items before she joins.
        String stamp = "\"components\":{\"ages:warzone_origin\":{\"dimension\":\"minecraft:overworld\",\"at\":1}}";
        try (TestServer s = new TestServer("")) {
            prepare(s, PACK, MCMETA, "datapacks/t/data/minecraft/advancement/story/enchant_item.json", advancement("Enchanter"),
                    "playerdata/" + uuid("Dana") + ".json", "{\"name\":\"Dana\",\"dimension\":\"minecraft:overworld\",\"x\":0,\"y\":64,\"z\":0,"
                            + "\"inventory\":[{\"slot\":0,\"item\":{\"id\":\"minecraft:bread\",\"count\":5," + stamp + "}},"
                            + "{\"slot\":1,\"item\":{\"id\":\"minecraft:diamond_sword\"," + stamp + "}}]}",
                    "data/ages_state.json", "{\"ages\":{\"casino_owed\":{\"" + uuid("Dana") + "\":250}}}");
            // Age I: no kit unless forced.
            assertFalse(saw(s.run("join Alex", "inv Alex"), "[inv Alex]"));
            assertTrue(saw(s.run("ages kit age Alex"), "Age kit (Age I: The Hearth): 3 stacks to Alex."));
            assertTrue(saw(s.run("inv Alex"), "8 minecraft:bread"));
            // Held in Age I (Age II opens it); released when Alex joins after the turn.
            s.run("advance Alex minecraft:story/enchant_item", "leave Alex", "ages age set 3");
            List<String> out = s.run("join Alex", "inv Alex");
            assertTrue(saw(out, "[chat Alex] Alex has made the advancement [Enchanter]"));
            assertFalse(saw(out, "cooked_beef"), "no second kit");
            // A first join in Age III: the kit, its locked shulker box granted first (not sealed).
            out = s.run("join Cara", "inv Cara");
            assertTrue(saw(out, "[inv Cara] 2: 1 minecraft:shulker_box \"Shulker Box\""));
            // Dana: stamps off her stackables only; the casino pays what it owed.
            assertTrue(saw(s.run("join Dana"), "[chat Dana] The casino paid you the 250c it owed you"));
            s.run("leave Dana");
            JsonArray inv = json(s, "playerdata/" + uuid("Dana") + ".json").getAsJsonArray("inventory");
            assertFalse(inv.get(0).getAsJsonObject().getAsJsonObject("item").has("components"), "bread unstamped");
            assertTrue(inv.get(1).getAsJsonObject().getAsJsonObject("item").has("components"), "sword keeps its stamp");
            s.restart();
            // The three inventory lines are Cara's kit from her first join, unchanged after the
            // restart.
            assertEquals(3, count(s.run("join Cara", "inv Cara"), "[inv Cara]"), "the kit only on the first join");
            String h = herald(s);
            assertTrue(h.lines().anyMatch(l -> l.contains("Alex has joined in Age I: The Hearth.") && l.contains("\"kit\":false")));
            assertTrue(h.lines().anyMatch(l -> l.contains("Cara has joined in Age III: The Crown.") && l.contains("\"kit\":true")));
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one
            // counts occurrences even at the end of the file; Cara joined twice but is heralded
            // once.
            assertEquals(1, h.split("Cara has joined", -1).length - 1);
            JsonObject owed = json(s, "data/ages_state.json").getAsJsonObject("ages").getAsJsonObject("casino_owed");
            // The owed map may be gone or left empty, and either one means the debt was paid in
            // full.
            assertTrue(owed == null || owed.isEmpty(), "settled in full");
        }
    }

    /**
     * Reads a player's last_seen value from the saved state file, keyed by the player's UUID.
     */
    static long seen(TestServer s, String name) {
        return json(s, "data/ages_state.json").getAsJsonObject("ages").getAsJsonObject("last_seen").get(uuid(name)).getAsLong();
    }

    @Test
    void lastSeenIsTouchedAtLoginLogoutEveryFiveMinutesAndStop() throws Exception {
        try (TestServer s = new TestServer("")) {
            long t0 = System.currentTimeMillis();
            s.run("join Alex", "join Bob");
            // The 5 ms gap makes t1 strictly later than the login touch, so the two can be told
            // apart.
            Thread.sleep(5);
            long t1 = System.currentTimeMillis();
            s.run("tick 6000"); // the autosave at 6000 runs before that tick's touch
            long login = seen(s, "Alex");
            assertTrue(t0 <= login && login < t1, "touched at login");
            s.run("tick 6000");
            // The second 6000 ticks save the touch made at the first five-minute mark, which is at
            // or after t1.
            assertTrue(seen(s, "Alex") >= t1, "touched at the five-minute tick");
            s.run("leave Alex");
            long t2 = System.currentTimeMillis();
            Thread.sleep(5);
            long t3 = System.currentTimeMillis();
            s.run("stop");
            // Alex left before t2, so his value is the logout touch, which is later than the login
            // one.
            assertTrue(seen(s, "Alex") <= t2 && seen(s, "Alex") > login, "touched at logout");
            // Bob is still online at stop, so only the stop touch can be at or after t3.
            assertTrue(seen(s, "Bob") >= t3, "touched at stop");
        }
    }

    @Test
    void ageSetTurnsTheAgeForEveryoneAndOnlyAdminsMayRunIt() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob");
            List<String> out = s.run("as Bob ages age set 2");
            // Bob, without op, gets a command error and no turn starts.
            assertTrue(saw(out, "[chat Bob] Incorrect argument for command") && !saw(out, "Setting the age"));
            out = s.run("as Alex ages age set 2");
            assertTrue(saw(out, "[chat Alex] Setting the age: 1 -> 2..."));
            for (String p : List.of("Alex", "Bob")) {
                for (String l : List.of("[title " + p + "] Age II: The Well", "[subtitle " + p + "] A new age begins",
                        "[sound " + p + "] minecraft:ui.toast.challenge_complete", "[chat " + p + "] Age II: The Well has begun.",
                        "[kubejs:sync_stages " + p + "] age:1, age:2, tier:")) assertTrue(saw(out, l), l);
            }
            // Finds the first state payload to Bob carrying currentAge=2; orElseThrow fails the
            // test if none was sent.
            int sync = out.indexOf(out.stream().filter(l -> l.startsWith("[payload Bob] ages:state") && l.contains("currentAge=2")).findFirst().orElseThrow());
            assertTrue(sync < out.indexOf("[title Bob] Age II: The Well"), "clients learn the age before the title");
            assertTrue(saw(out, "[chat Alex] The age is now Age II: The Well."));
            assertEquals(2, json(s, "ages/state.json").get("current_age").getAsInt());
            assertTrue(herald(s).contains("\"type\":\"age_turned\",\"text\":\"Age II: The Well has begun after 0 days.\""));
            assertTrue(herald(s).contains("\"source\":\"admin\""));
            // The same age again: a reload and a sync, no announcement.
            out = s.run("ages age set 2");
            assertTrue(saw(out, "[payload Bob] ages:state") && !saw(out, "[title") && !saw(out, "has begun"));
        }
    }

    @Test
    void anInterruptedTurnIsReportedAndRepairFinishesItKeepingTheAge() throws Exception {
        try (TestServer s = new TestServer("")) {
            // Backdated three days, so the kept opening time shows in the day count and in the
            // vote ceiling.
            long opened = System.currentTimeMillis() - 3 * DAY;
            // Seeds a turn to age 2 that stopped at step 5, with the new age already written.
            prepare(s, "data/ages_state.json", "{\"ages\":{\"current_age\":2,\"age_opened_at\":" + opened
                    + ",\"open_previews\":[\"minecraft/netherite\"],\"turn_step\":5,\"turn_target\":2}}");
            s.run("join Alex");
            assertTrue(saw(s.run("ages age"), "A turn to age 2 stopped at step 5; run /ages age repair."));
            List<String> out = s.run("ages age repair");
            assertTrue(saw(out, "[chat Alex] Age II: The Well has begun.") && saw(out, "Repaired: the turn to Age II: The Well is complete."));
            assertTrue(saw(out, "[payload Alex] ages:state StateSyncPayload[snapshot=Snapshot[version=1, currentAge=2, ageOpenedAt="
                    + opened + ", openPreviews=[minecraft/netherite]"), "clients get the kept age and previews");
            out = s.run("ages age");
            assertFalse(saw(out, "stopped at step"));
            // Opened three days ago, the age is on its fourth day.
            assertTrue(saw(out, "Age II: The Well (day 4)") && saw(out, "Open previews: minecraft/netherite"));
            // 3 days gone plus 18 left: the ceiling is still counted from the kept opening time.
            assertTrue(saw(out, "the vote opens anyway in 18 days"), "the ceiling clock is kept");
            JsonObject file = json(s, "ages/state.json");
            assertEquals(opened, file.get("age_opened_at").getAsLong());
            assertEquals("[\"minecraft/netherite\"]", file.get("open_previews").toString());
            assertTrue(herald(s).contains("\"interrupted_step\":5"));
            assertTrue(saw(s.run("ages age repair"), "No age turn is in progress; nothing to repair."));
            // Stopped before the age was written: the whole turn runs again.
            prepare(s, "data/ages_state.json", "{\"ages\":{\"current_age\":1,\"turn_step\":1,\"turn_target\":2}}");
            // With the age still 1 and the turn at step 1, repair replays the full turn, title
            // included.
            s.run("join Alex");
            assertTrue(saw(s.run("ages age repair"), "[title Alex] Age II: The Well"));
        }
    }
}
