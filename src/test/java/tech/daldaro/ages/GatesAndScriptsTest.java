/*
 * Checks the admin gate report, KubeJS stage pushing and the PMMO level cap, then KubeJS scripts
 * reacting to an age turn. Tests add recipes, an age file and a pmmo skills file through a test
 * datapack and config, then run `ages gates`, `ages pmmo apply` and `ages stages`. They compare
 * the report text, the rewritten skills.json and the host's xp results before and after turning
 * the age. The last test runs the same commands on a server that reports KubeJS absent.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;
import static tech.daldaro.ages.ServerPlayTest.*;

import host.TestServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** /ages gates, stages and pmmo with the PMMO cap; KubeJS scripts, the Ages binding and the stage mirror. */
class GatesAndScriptsTest {

    /**
     * Builds a shapeless crafting recipe with no ingredients that yields the given item; only its
     * presence and its output matter to the gate report.
     */
    static String recipe(String result) {
        return "{\"type\":\"minecraft:crafting_shapeless\",\"ingredients\":[],\"result\":{\"id\":\"" + result + "\"}}";
    }

    @Test
    void gatesExplainRecipesStagesArePushedAndEachAgeCapsPmmo() throws Exception {
        try (TestServer s = new TestServer("")) {
            Path skills = Files.createDirectories(s.dir.resolve("config/pmmo")).resolve("skills.json");
            // The starting maxLevel of 1000 is what `ages pmmo apply` must overwrite with the
            // current age's cap.
            Files.writeString(skills, "{\"mining\":{\"maxLevel\":1000}}");
            prepare(s, PACK, MCMETA, "datapacks/t/data/minecraft/recipe/enchanting_table.json", recipe("minecraft:enchanting_table"),
                    "datapacks/t/data/t/recipe/tools/sword.json", recipe("minecraft:diamond_sword"),
                    "datapacks/t/data/ages/ages/3.json", "{\"number\":3,\"name\":\"The Crown\"}");
            List<String> out = s.run("ages gates", "ages gates recipe minecraft:enchanting_table", "ages gates recipe t:tools/sword", "ages gates recipe t:nope");
            assertTrue(saw(out, "Age I: The Hearth [open] dimensions [minecraft:overworld]; held advancements []; apotheosis -; pmmo cap 20"));
            assertTrue(saw(out, "Recipe stage requirements: 2 recipes; KubeJS present"));
            assertTrue(saw(out, "minecraft:enchanting_table: PRESENT in the recipe manager; listed by tier minecraft/enchanting (age 2, locked); "
                    + "output minecraft:enchanting_table is locked by minecraft/enchanting (a leak: the sweep wraps it)"));
            assertTrue(saw(out, "t:tools/sword: PRESENT in the recipe manager; not in any tier's recipes; output minecraft:diamond_sword is locked by"));
            assertTrue(saw(out, "t:nope: ABSENT in the recipe manager; not in any tier's recipes"));
            out = s.run("join Alex op", "ages pmmo apply", "xp Alex mining 2500", "ages stages push Alex", "ages stages show Alex");
            assertTrue(saw(out, "Wrote maxLevel 20 to config/pmmo/skills.json") && Files.readString(skills).contains("\"maxLevel\": 20"));
            // With the cap written as 20, 2500 mining xp is refused and the level stays 0.
            assertTrue(saw(out, "[chat Alex] mining is capped at level 20 in Age I: The Hearth.") && saw(out, "[host] Alex mining xp refused, level 0"));
            assertTrue(saw(out, "Stages pushed to Alex.") && saw(out, "Alex stages (1): age:1"));
            out = s.run("ages age set 2", "xp Alex mining 2500", "ages gates recipe minecraft:enchanting_table");
            assertTrue(Files.readString(skills).contains("\"maxLevel\": 40"), "the turn writes the new cap");
            // In Age II the cap is 40, so the same 2500 xp is taken and gives level 25.
            assertTrue(saw(out, "[host] Alex mining xp given, level 25"));
            assertTrue(saw(out, "(age 2, open); output minecraft:enchanting_table is open"));
            // Age III comes from the test datapack file, which holds only number and name, so
            // apply has no cap to write.
            assertTrue(saw(s.run("ages age set 3", "ages pmmo apply"), "The current age file has no pmmo_cap."));
        }
    }

    @Test
    void scriptsSeeTheAgeTurnThroughAgesEventsAndTheBindingAndStagesMirrorTheAge() throws Exception {
        try (TestServer s = new TestServer("")) {
            // The script sets server counter turned_<toAge> to Ages.currentAge() when an age
            // turns, so turned_2 = 2 shows that the binding already reports the new age inside the
            // event.
            Files.writeString(Files.createDirectories(s.dir.resolve("kubejs/server_scripts")).resolve("a.js"), "AgesEvents.ageTurned(function (e) {"
                    + " e.server.commands.performPrefixedCommand(e.server.createCommandSourceStack(), 'ages counter set server turned_' + e.toAge + ' ' + Ages.currentAge()); });");
            s.restart();
            List<String> out = s.run("join Alex op", "ages age set 2", "ages counter get server turned_2", "ages stages show Alex");
            assertTrue(saw(out, "server turned_2 = 2"), "the script ran with the new age bound");
            assertTrue(saw(out, "[kubejs:sync_stages Alex] age:1, age:2, tier:minecraft/brewing, tier:minecraft/diamond_gear, tier:minecraft/enchanting"));
            assertTrue(saw(out, "Alex stages (5): age:1, age:2, tier:minecraft/brewing"));
        }
    }

    @Test
    void withoutKubeJsNoStagesAreKeptOrPushedAndPlayStillRuns() throws Exception {
        // With "kubejs" as the third argument, the server's output reports KubeJS absent; no
        // client player is named.
        try (TestServer s = new TestServer("", null, "kubejs")) {
            List<String> out = s.run("join Alex op", "ages gates", "ages stages push Alex", "ages age set 2", "ages stages show Alex");
            assertTrue(saw(out, "[host] Alex joined") && saw(out, "KubeJS absent") && saw(out, "KubeJS is not loaded; no stages to push."));
            assertTrue(saw(out, "[title Alex] Age II: The Well") && saw(out, "Alex stages (0): "));
            assertFalse(saw(out, "kubejs:sync_stages"));
        }
    }
}
