/*
 * Checks the codecs of the saved state. AgesState makes a round trip through NBT via save and
 * FACTORY's deserializer, and PlayerData, VoteState and WheelState make round trips through JSON
 * via their CODEC fields. The tests also pin the defaults for missing fields and the errors for
 * bad ones. A bad field is handled in two ways: AgesState falls back to a fresh state, while the
 * other codecs report an error.
 */
package tech.daldaro.ages.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

import tech.daldaro.ages.warzone.ExtractionSession;

/** The saved state's codecs: round trips, defaults for missing fields, errors for bad ones. */
class StateCodecsTest {

    private static final UUID ALEX = UUID.fromString("00000000-0000-0000-0000-00000000000a");
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");

    /**
     * The deserializer gets null as its second argument, as save does below; the tags here need
     * nothing from it.
     */
    private static AgesState load(CompoundTag tag) {
        return AgesState.FACTORY.deserializer().apply(tag, null);
    }

    private static CompoundTag agesTag(String json) {
        // The loader reads the state from an "ages" entry, so the JSON is converted to NBT and
        // placed under that key.
        CompoundTag tag = new CompoundTag();
        tag.put("ages", JsonOps.INSTANCE.convertTo(NbtOps.INSTANCE, JsonParser.parseString(json)));
        return tag;
    }

    @Test
    void worldStateRoundTripsThroughNbt() {
        // Every persisted part of the world state is set to a non-default value, so a field
        // dropped on save or load shows as a mismatch.
        AgesState s = new AgesState();
        s.setAge(3, 1234L);
        s.openPreview("create/kinetics");
        s.credit(3, ALEX);
        s.setCounter("dragons", 2L);
        s.observers.add(ALEX);
        s.market = Optional.of(new MarketSquare(OVERWORLD, new BlockPos(10, 64, -5), 32));
        s.casinoOwed.put(ALEX, 150L);
        s.turnInProgressStep = 2;
        s.turnInProgressTarget = 3;
        s.setVote(new VoteState(VoteState.Status.OPEN, VoteState.Reason.CEILING, 5L, 9L, Set.of(ALEX),
                Set.of(ALEX), Set.of(), List.of(), 0L));

        // Saves into an empty tag and reads it straight back.
        AgesState back = load(s.save(new CompoundTag(), null));

        assertEquals(3, back.currentAge);
        assertEquals(1234L, back.ageOpenedAt);
        assertEquals(Set.of("create/kinetics"), back.openPreviews);
        assertEquals(Set.of(ALEX), back.credited(3));
        assertEquals(2L, back.counter("dragons"));
        assertEquals(Set.of(ALEX), back.observers);
        assertEquals(s.market, back.market);
        assertEquals(Map.of(ALEX, 150L), back.casinoOwed);
        assertEquals(2, back.turnInProgressStep);
        assertEquals(3, back.turnInProgressTarget);
        assertEquals(s.vote, back.vote);
    }

    @Test
    void worldStateMissingFieldsTakeDefaultsAndBadOneStartsFresh() {
        // Age 9 is above MAX_AGE and is clamped, while the fields left out take their defaults:
        // turnInProgressStep -1, NONE vote and wheel, and no market.
        AgesState sparse = load(agesTag("{\"current_age\": 9, \"counters\": {\"a\": 4}}"));
        assertEquals(AgesState.MAX_AGE, sparse.currentAge, "a loaded age is clamped");
        assertEquals(4L, sparse.counter("a"));
        assertEquals(-1, sparse.turnInProgressStep);
        assertEquals(VoteState.NONE, sparse.vote);
        assertEquals(WheelState.NONE, sparse.wheel);
        assertEquals(Optional.empty(), sparse.market);

        // One field of the wrong type discards the whole state: the age falls to MIN_AGE and even
        // the valid counters are lost.
        AgesState bad = load(agesTag("{\"current_age\": \"three\", \"counters\": {\"a\": 4}}"));
        assertEquals(AgesState.MIN_AGE, bad.currentAge);
        assertTrue(bad.counters.isEmpty(), "a bad field starts the state fresh");
    }

    @Test
    void playerDataRoundTripsAndDefaults() {
        PlayerData data = PlayerData.EMPTY.withJoinedAge(2).withCounter("kills", 7L)
                .withFiredTrigger("first_boss")
                .withGrant(ResourceLocation.parse("minecraft:elytra"), new Grant(Optional.of(3), "admin", 5L));
        // Built with the full constructor so that the positional fields and the extraction
        // session, started at 100 and chunked with 42 at 150, are filled.
        PlayerData withRun = new PlayerData(data.joinedAge(), data.grants(), data.counters(), data.firedTriggers(),
                data.heldAdvancements(), data.stagesMirror(), 10L, 20L, Set.of("boss"), Set.of(),
                Optional.of(ExtractionSession.start(100L).chunk(42L, 150L)), Set.of());

        var json = PlayerData.CODEC.encodeStart(JsonOps.INSTANCE, withRun).getOrThrow();
        assertEquals(withRun, PlayerData.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());

        // An empty object parses to EMPTY, while a wrongly typed joined_age is an error rather
        // than a default.
        assertEquals(PlayerData.EMPTY, PlayerData.CODEC.parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow());
        assertTrue(PlayerData.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"joined_age\": \"two\"}")).error().isPresent());
    }

    @Test
    void voteAndWheelRoundTripAndDefaults() {
        VoteState vote = new VoteState(VoteState.Status.FAILED, VoteState.Reason.THRESHOLD, 1L, 2L,
                Set.of(ALEX), Set.of(), Set.of(ALEX),
                List.of(new VoteState.VoteRecord(1, VoteState.Reason.THRESHOLD, 1L, 2L, VoteState.Status.FAILED,
                        0, 1, 1)), 99L);
        var voteJson = VoteState.CODEC.encodeStart(JsonOps.INSTANCE, vote).getOrThrow();
        // The status is written under "state" as a lowercase name.
        assertEquals("failed", voteJson.getAsJsonObject().get("state").getAsString());
        assertEquals(vote, VoteState.CODEC.parse(JsonOps.INSTANCE, voteJson).getOrThrow());
        assertEquals(VoteState.NONE, VoteState.CODEC.parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow());

        WheelState wheel = new WheelState(50L, true, 1,
                List.of(new WheelState.SpinRecord(40L, Optional.of(ALEX), List.of("create/kinetics"))));
        var wheelJson = WheelState.CODEC.encodeStart(JsonOps.INSTANCE, wheel).getOrThrow();
        assertEquals(wheel, WheelState.CODEC.parse(JsonOps.INSTANCE, wheelJson).getOrThrow());
        // A spin record that has "at" but lacks a required field fails the parse.
        assertTrue(WheelState.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"history\": [{\"at\": 1}]}")).error().isPresent(),
                "a spin record without its required field is an error");
    }

    @Test
    void marketSquareContainsItsFootprintInItsDimensionOnly() {
        // Width 64 around x 0 spans x -32..31 and z -32..31; y is not checked, so y 0 is still
        // inside.
        MarketSquare m = new MarketSquare(OVERWORLD, new BlockPos(0, 64, 0), 64);
        assertTrue(m.contains(OVERWORLD, new BlockPos(-32, 0, 31)));
        assertTrue(!m.contains(OVERWORLD, new BlockPos(32, 64, 0)), "max x is center + width/2 - 1");
        assertTrue(!m.contains(OVERWORLD, new BlockPos(0, 64, -33)));
        // The same position in another dimension is outside.
        assertTrue(!m.contains(ResourceLocation.parse("minecraft:the_nether"), new BlockPos(0, 64, 0)));
    }
}
