/*
 * Boots a TestServer from a config string, drives it with text commands through run, and checks
 * the printed lines, the files under the server directory and the saved JSON. The tests cover the
 * start-up registrations and config, the /ages command tree and its permission check, and the
 * tables read from datapacks with and without the production flag. They also cover state that must
 * survive stop, start and restart, and the state and event files written on a schedule. A server
 * that is stopped must be started again before further run calls. The sees helper and MONTH are
 * shared by all tests here.
 */
package tech.daldaro.ages;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Out;
import host.TestServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The start (registrations, tab, config, /ages tree), the data tables, persistence. */
class ServerStartTest {
    /**
     * YearMonth.toString gives the yyyy-MM form, which builds the names of the month-stamped
     * herald and event files read below; it is computed once, in UTC, when the class loads.
     */
    static final String MONTH = YearMonth.now(ZoneOffset.UTC).toString();

    /**
     * Fails on the first fragment that no output line contains, as judged by TestServer.saw; the
     * message supplier prints the whole output and is only built on failure.
     */
    static void sees(List<String> out, String... fragments) {
        for (String f : fragments) assertTrue(TestServer.saw(out, f), () -> "no \"" + f + "\" in:\n" + String.join("\n", out));
    }

    @Test
    void startRegistersContentConfigAndTab() throws Exception {
        // Out.LINES collects lines from every server started in the JVM, so only the lines added
        // after this index, by this server, are searched.
        int from = Out.LINES.size();
        try (TestServer s = new TestServer("[ascension]\nactive_days = 3\n")) {
            // The creative tab line must match exactly, including the order of the listed items.
            assertTrue(Out.LINES.subList(from, Out.LINES.size()).contains("[creative] minecraft:ingredients: ages:unknown_relic, ages:cave_mark, "
                    + "ages:sealed_letter, ages:kingdoms_seal, ages:empires_core, ages:empires_seal, ages:ascension_core, ages:star_seal, "
                    + "ages:wheel, ages:deep_ore, ages:raw_deep_ore"));
            String config = Files.readString(s.dir.resolve("config/daldaro-common.toml"));
            // The value passed in the config string must be kept, and the defaults the server
            // fills in must be written next to it.
            assertTrue(config.contains("active_days = 3") && config.contains("ceiling_days = 21") && config.contains("mode = \"file\""), config);
            // Written before reload so the reload picks it up: the advancement fires on the
            // ages:capstone_beaten trigger for age 1, which the elder guardian kill below must
            // raise.
            s.write("datapacks/t/data/ages/advancement/beat.json", "{\"display\": {\"title\": \"Beat it\"}, \"criteria\": {\"c\": "
                    + "{\"trigger\": \"ages:capstone_beaten\", \"conditions\": {\"age\": 1}}}}");
            // The table names an elytra, yet the assertion below expects slot 0 of the chest to
            // hold an ages:unknown_relic at age 1.
            s.write("datapacks/t/data/ages/loot_table/chest.json", "{\"pools\": [{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"minecraft:elytra\"}]}]}");
            sees(s.run("reload", "join Alex op", "give Alex ages:cave_mark 2", "inv Alex", "place Alex ages:wheel 1 64 1",
                            "loot ages:chest minecraft:overworld 5 64 5 Alex", "spawn minecraft:elder_guardian minecraft:overworld 0 64 0", "kill 1 by Alex"),
                    "[payload Alex] ages:state", "2 ages:cave_mark \"Cave Mark\"", "is Block{ages:wheel}[ready=false]",
                    "[chest 5, 64, 5] 0: 1 ages:unknown_relic", "Alex has made the advancement [Beat it]");
            // Leaving writes the player file; its name is the name-based UUID of
            // "OfflinePlayer:Alex", built here the same way to find it.
            s.run("leave Alex");
            String player = s.read("playerdata/" + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes()) + ".json");
            assertTrue(player.contains("\"ages:player\"") && player.contains("\"joined_age\": 1"), player);
        }
    }

    @Test
    void agesTreeHoldsEveryExtensionAndChecksPermission() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob");
            // Every listed subcommand must print something, and no output may hold the parse
            // marker "<--[HERE]" or "Unknown".
            for (String sub : List.of("market", "wheel", "counter get server x", "gates", "extraction zones", "grants Alex",
                    "secrets validate", "event list", "casino ledger")) {
                List<String> out = s.run("ages " + sub);
                assertFalse(out.isEmpty() || TestServer.saw(out, "<--[HERE]") || TestServer.saw(out, "Unknown"), sub + ": " + out);
            }
            sees(s.run("ages nope"), "Incorrect argument for command", "ages nope<--[HERE]");
            // Bob is not op, so "ages age set" is rejected with the parse marker, while the bare
            // "ages" still answers him with the current age.
            sees(s.run("as Bob ages age set 2", "as Bob ages"), "ages age set 2<--[HERE]", "Age I: The Hearth (day 1)");
        }
    }

    @Test
    void worldPackTablesLoadOnReloadAndDevTablesOnlyOutsideProduction() throws Exception {
        // A plain try/finally rather than try-with-resources, so the production property is
        // cleared even when an assertion fails.
        TestServer s = new TestServer("");
        try {
            // Before the flag is set, age III already has the name The Crown.
            sees(s.run("ages gates"), "Age III: The Crown [ahead]");
            s.run("stop");
            // Set before start so the new server reads it; with it, age III falls back to its bare
            // name, and the wheel pool and recipe requirements start empty.
            System.setProperty("ages.production", "true");
            s.start();
            List<String> bare = s.run("ages gates", "ages wheel pool");
            sees(bare, "Age III: Age III [ahead]", "Wheel pool (0): []", "Recipe stage requirements: 0 recipes");
            String d = "datapacks/p/data/ages/";
            // The age and mod come from the path: tiers/2/alpha.json yields age 2 and mod alpha,
            // as the "id=one, age=2, mod=alpha" line expects.
            s.write(d + "tiers/2/alpha.json", "{\"id\": \"one\"}");
            s.write(d + "tiers/2/beta.json", "[{\"id\": \"two\"}, {\"id\": \"three\", \"age\": 3}]");
            // A file outside an age folder, with a top-level "tiers" array whose entry sets its
            // own age and mod.
            s.write(d + "tiers/gamma.json", "{\"tiers\": [{\"id\": \"four\", \"age\": 2, \"mod\": \"g\"}]}");
            // The entry without an id is reported on stderr as "ages:2/bad: ", while its sibling
            // "five" still reaches the wheel pool.
            s.write(d + "tiers/2/bad.json", "[{\"name\": \"no id\"}, {\"id\": \"five\"}]");
            // Ties bread to tier one (age 2), so the relic sweep at age 1 changes the bread stack
            // Alex is given.
            s.write(d + "tags/item/tiers/one.json", "{\"values\": [\"minecraft:bread\"]}");
            s.write(d + "ages/two.json", "{\"number\": 2, \"name\": \"The Spring\"}");
            // Bosses in list form and map form; spawning each below while at age 1 writes a herald
            // line with the age gap: zombie at age 3 gives 2 ages, pig at age 2 gives 1.
            s.write(d + "bosses/list.json", "[{\"entity\": \"minecraft:pig\", \"age\": 2, \"name\": \"Porky\"}]");
            s.write(d + "bosses/map.json", "{\"bosses\": {\"minecraft:zombie\": {\"age\": 3, \"name\": \"Big Zed\"}}}");
            s.write(d + "stage_gates/a.json", "{\"recipes\": {\"minecraft:stick\": [\"s1\"]}}");
            // The stick appears in both files, and only two recipes are counted: stick and torch.
            s.write(d + "stage_gates/b.json", "{\"minecraft:torch\": [\"s2\"], \"minecraft:stick\": [\"s1\", \"s3\"]}");
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // Stderr is captured only around the reload so the bad-file error can be checked, and
            // it is restored in finally.
            System.setErr(new PrintStream(log, true));
            try {
                s.run("reload");
            } finally {
                System.setErr(err);
            }
            assertTrue(log.toString().contains("ages:2/bad: "), log::toString);
            List<String> out = s.run("ages gates", "ages wheel pool", "join Alex op", "give Alex minecraft:bread", "ages relic sweep Alex",
                    "spawn minecraft:zombie minecraft:overworld 0 64 0", "spawn minecraft:pig minecraft:overworld 0 64 0");
            sees(out, "Age II: The Spring [ahead]", "Age III: Age III", "Recipe stage requirements: 2 recipes",
                    "id=one, age=2, mod=alpha", "id=three, age=3, mod=beta", "id=four, age=2, mod=g",
                    "Swept Alex: 1 stacks changed.");
            // Only the wheel pool line is searched; it lists four tiers, and "three", at age 3, is
            // not one of them.
            sees(out.stream().filter(l -> l.contains("Wheel pool (4)")).toList(), "one", "two", "four", "five");
            String herald = s.read("ages/herald-" + MONTH + ".jsonl");
            assertTrue(herald.contains("Someone woke Big Zed 2 ages early.") && herald.contains("Someone woke Porky 1 age early."), herald);
        } finally {
            System.clearProperty("ages.production");
            s.close();
        }
    }

    @Test
    void restartKeepsWorldAndPlayerState() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob", "ages age set 2", "ages preview open minecraft/netherite", "ages vote open", "as Alex ages vote yes",
                    "ages wheel open", "ages counter set server foo 5", "ages counter set player Alex bar 3", "as Alex ages market here",
                    "ages grant Alex minecraft:elytra", "ages event grant 2 feast Alex", "spawn minecraft:wither minecraft:overworld 0 64 0",
                    "kill 1 by Alex", "stop");
            // The state is edited while the server is stopped, adding casino_owed, so the next
            // start loads it and the ledger shows 50c owed over 1.
            JsonObject saved = JsonParser.parseString(s.read("data/ages_state.json")).getAsJsonObject();
            JsonObject owed = new JsonObject();
            owed.addProperty("00000000-0000-0000-0000-000000000001", 50L);
            saved.getAsJsonObject("ages").add("casino_owed", owed);
            s.write("data/ages_state.json", saved.toString());
            s.start();
            // A start followed by a restart, so every value must survive two load cycles.
            s.restart();
            sees(s.run("ages", "ages wheel", "ages counter get server foo", "ages market", "ages casino ledger", "join Alex",
                            "ages grants Alex", "ages counter get player Alex bar", "ages stages show Alex"),
                    "Age II: The Well (day 1)", "Open previews: minecraft/netherite", "The ascension vote is open: 1 yes, 0 no, of 2",
                    "Wheel: READY to spin", "server foo = 5", "Market square: minecraft:overworld center 0, 64, 0", "owed 50c over 1",
                    "Alex: 1 grants", "Alex bar = 3", "capstone:2", "event:2/feast");
        }
    }

    @Test
    void stateFileEveryMinuteAndAtStopEventsAppended() throws Exception {
        try (TestServer s = new TestServer("")) {
            // 1199 ticks is one short of 1200, a minute at 20 ticks per second, so the state file
            // still holds the list from before Alex joined.
            s.run("join Alex", "tick 1199");
            assertTrue(s.read("ages/state.json").contains("\"online\":[]"), s.read("ages/state.json"));
            s.run("tick 1");
            assertTrue(s.read("ages/state.json").contains("\"online\":[\"Alex\"]"), s.read("ages/state.json"));
            // Stop must write the state file as well, carrying the age set just before.
            s.run("ages age set 2", "stop");
            assertTrue(s.read("ages/state.json").contains("\"current_age\":2"), s.read("ages/state.json"));
            s.start();
            String events = s.read("ages/events-" + MONTH + ".jsonl");
            // The first start and the start after stop each append one server_started event to the
            // same month file, so it holds two.
            assertEquals(2, events.lines().filter(l -> l.contains("\"type\":\"server_started\"")).count(), events);
        }
    }
}
