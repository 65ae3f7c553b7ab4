/*
 * Checks the shape rules of secrets by parsing JSON through Secret.CODEC with Gson and JsonOps,
 * then calling validate. validate returns one message per problem, and an empty list means the
 * secret passed. The predicate given to validate decides which ids count as tiers, and here only
 * create/kinetics does.
 */
package tech.daldaro.ages.secrets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The shape rules of pack-defined secrets. */
class SecretValidateTest {

    private static List<String> problems(String json) {
        // getOrThrow makes a codec failure fail the test, so every case here must at least parse.
        Secret s = Secret.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
        return s.validate("create/kinetics"::equals);
    }

    @Test
    void wellFormedSecretsPass() {
        // A server secret on a counter: counter with a herald clue, a found: secret with a
        // placement loot table that opens a known tier, and a player secret on a stat: counter
        // that gives items.
        assertEquals(List.of(), problems("{\"id\": \"deep\", \"scope\": \"server\", \"counter\": \"counter:ores\","
                + " \"on_fire\": {\"herald\": {\"type\": \"clue\", \"text\": \"Something stirs\"}}}"));
        assertEquals(List.of(), problems("{\"id\": \"map\", \"scope\": \"server\", \"counter\": \"found:map\","
                + " \"placement\": {\"loot_table\": \"minecraft:chests/simple_dungeon\"},"
                + " \"on_fire\": {\"open_preview\": \"create/kinetics\"}}"));
        assertEquals(List.of(), problems("{\"id\": \"miner\", \"scope\": \"player\","
                + " \"counter\": \"stat:minecraft:mined/minecraft:stone\", \"threshold\": 1000,"
                + " \"on_fire\": {\"items\": [{\"item\": \"minecraft:diamond\"}], \"title\": \"Miner\"}}"));
    }

    @Test
    void serverSecretsGiveNoGearAndOpenOnlyPreviewTiers() {
        // A server secret that gives items and names a tier the predicate rejects must report both
        // the gear message and "mek/base is not a tier".
        List<String> p = problems("{\"id\": \"s\", \"scope\": \"server\", \"counter\": \"found:x\","
                + " \"on_fire\": {\"items\": [{\"item\": \"minecraft:diamond\"}], \"open_preview\": \"mek/base\"}}");
        assertTrue(p.stream().anyMatch(e -> e.contains("never give gear")), p.toString());
        assertTrue(p.stream().anyMatch(e -> e.contains("open_preview mek/base is not a tier")), p.toString());

        // A server secret on a counter: counter that opens a preview gets two messages: that it
        // never unlocks and that it needs a herald clue.
        List<String> milestone = problems("{\"id\": \"m\", \"scope\": \"server\", \"counter\": \"counter:x\","
                + " \"on_fire\": {\"open_preview\": \"create/kinetics\"}}");
        assertTrue(milestone.stream().anyMatch(e -> e.contains("never unlocks")), milestone.toString());
        assertTrue(milestone.stream().anyMatch(e -> e.contains("needs a herald clue")), milestone.toString());
    }

    @Test
    void personalSecretsAndShapeErrors() {
        // A player secret breaking several rules at once: a counter with no source, an age of 0
        // outside 1..4, a preview, log_private, and a placement without a found: counter. The
        // placement yields two separate messages.
        List<String> p = problems("{\"id\": \"p\", \"scope\": \"player\", \"counter\": \"kills\", \"ages\": [0, 2],"
                + " \"placement\": {\"loot_table\": \"minecraft:chests/x\"},"
                + " \"on_fire\": {\"open_preview\": \"create/kinetics\", \"log_private\": {\"note\": \"n\"}}}");
        assertTrue(p.contains("p: counter needs a source, like stat:minecraft:mined/minecraft:stone"), p.toString());
        assertTrue(p.contains("p: ages must be within 1..4"), p.toString());
        assertTrue(p.stream().anyMatch(e -> e.contains("may never open a preview")), p.toString());
        assertTrue(p.contains("p: log_private is for server-scope clues"), p.toString());
        assertTrue(p.contains("p: placement is for found: secrets"), p.toString());
        assertTrue(p.contains("p: placement needs a found: counter"), p.toString());
        // Any scope other than server or player is rejected by name.
        assertTrue(problems("{\"id\": \"q\", \"scope\": \"team\", \"counter\": \"found:q\", \"on_fire\": {}}")
                .contains("q: scope must be server or player"));
    }
}
