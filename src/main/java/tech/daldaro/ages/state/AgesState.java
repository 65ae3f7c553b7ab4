package tech.daldaro.ages.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import tech.daldaro.ages.Ages;

/**
 * The saved data on the overworld holding the server-global ages progression.
 *
 * <p>{@link #load}/{@link #save} encode the whole state through one codec under the "ages" key
 * using {@link NbtOps}.
 */
public class AgesState extends SavedData {
    /**
     * This is the saved-data name, and so the file name in the overworld's data folder.
     */
    public static final String NAME = "ages_state";

    /** The lowest and highest ages; loaded and set values are clamped into this range. */
    public static final int MIN_AGE = 1;

    /**
     * With MIN_AGE 1, a loaded 0 becomes 1 and a loaded 7 becomes 4.
     */
    public static final int MAX_AGE = 4;

    // ---- the fields ----

    /** The current age. */
    public int currentAge = MIN_AGE;

    /** When the current age opened, epoch ms. */
    public long ageOpenedAt = 0L;

    /** Previews open right now, by tier id. */
    public final Set<String> openPreviews = new LinkedHashSet<>();

    /** Capstone credit: the age it was earned during, then who. Never reset by an age turn. */
    public final Map<Integer, Set<UUID>> capstoneCredit = new HashMap<>();

    /** This age's vote; its history survives age turns. */
    public VoteState vote = VoteState.NONE;

    /** The wheel state. */
    public WheelState wheel = WheelState.NONE;

    /** Server-wide counters by key. */
    public final Map<String, Long> counters = new LinkedHashMap<>();

    /** Per-player stat snapshots. */
    public final Map<UUID, Map<String, Long>> statSnapshots = new HashMap<>();

    /** Trigger ids that have already fired. */
    public final Set<String> firedTriggers = new LinkedHashSet<>();

    /** Letters already placed. */
    public final Set<String> placedLetters = new LinkedHashSet<>();

    /** Last-seen epoch ms per player. */
    public final Map<UUID, Long> lastSeen = new HashMap<>();

    /** Players marked as observers. */
    public final Set<UUID> observers = new LinkedHashSet<>();

    /** Server-global event ids. */
    public final Set<String> serverEvents = new LinkedHashSet<>();

    /** The market square; {@link Optional#empty()} until one is set. */
    public Optional<MarketSquare> market = Optional.empty();

    /** Positions of the wheel blocks. */
    public final Set<GlobalPos> wheelBlocks = new LinkedHashSet<>();

    // ---- the casino's ledgers ----

    /** Per-player live casino values. */
    public final Map<UUID, Long> casinoLive = new LinkedHashMap<>();

    /** Per-player amounts the casino owes. */
    public final Map<UUID, Long> casinoOwed = new LinkedHashMap<>();

    /** A mid-turn breadcrumb: the step about to run, or -1 between turns. */
    public int turnInProgressStep = -1;

    /** The age the in-progress turn was heading to (valid while the step is non-negative). */
    public int turnInProgressTarget = 0;

    // ---- the codec (every field with a default) ----

    /** The whole state as one record for the codec. */
    private record Data(
            int currentAge,
            long ageOpenedAt,
            Set<String> openPreviews,
            Map<Integer, Set<UUID>> capstoneCredit,
            VoteState vote,
            WheelState wheel,
            Map<String, Long> counters,
            Map<UUID, Map<String, Long>> statSnapshots,
            Set<String> firedTriggers,
            Set<String> placedLetters,
            Map<UUID, Long> lastSeen,
            Set<UUID> observers,
            Extra extra) {

        /**
         * Every field falls back to its default when its key is missing, so a tag without some
         * fields still loads.
         */
        static final Codec<Data> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT
                        .optionalFieldOf("current_age", MIN_AGE)
                        .forGetter(Data::currentAge),
                Codec.LONG
                        .optionalFieldOf("age_opened_at", 0L)
                        .forGetter(Data::ageOpenedAt),
                AgesCodecs.STRING_SET
                        .optionalFieldOf("open_previews", Set.of())
                        .forGetter(Data::openPreviews),
                Codec.unboundedMap(AgesCodecs.INT_KEY, AgesCodecs.UUID_SET)
                        .optionalFieldOf("capstone_credit", Map.of())
                        .forGetter(Data::capstoneCredit),
                VoteState.CODEC
                        .optionalFieldOf("vote", VoteState.NONE)
                        .forGetter(Data::vote),
                WheelState.CODEC
                        .optionalFieldOf("wheel", WheelState.NONE)
                        .forGetter(Data::wheel),
                AgesCodecs.STRING_LONG_MAP
                        .optionalFieldOf("counters", Map.of())
                        .forGetter(Data::counters),
                Codec.unboundedMap(UUIDUtil.STRING_CODEC, AgesCodecs.STRING_LONG_MAP)
                        .optionalFieldOf("stat_snapshots", Map.of())
                        .forGetter(Data::statSnapshots),
                AgesCodecs.STRING_SET
                        .optionalFieldOf("fired_triggers", Set.of())
                        .forGetter(Data::firedTriggers),
                AgesCodecs.STRING_SET
                        .optionalFieldOf("placed_letters", Set.of())
                        .forGetter(Data::placedLetters),
                AgesCodecs.UUID_LONG_MAP
                        .optionalFieldOf("last_seen", Map.of())
                        .forGetter(Data::lastSeen),
                AgesCodecs.UUID_SET
                        .optionalFieldOf("observers", Set.of())
                        .forGetter(Data::observers),
                Extra.MAP_CODEC.forGetter(Data::extra))
                .apply(i, Data::new));
    }

    /** The remaining fields, split out to stay within the codec builder's field limit. */
    private record Extra(
            int turnStep,
            int turnTarget,
            List<GlobalPos> wheelBlocks,
            Set<String> serverEvents,
            Optional<MarketSquare> market,
            Map<UUID, Long> casinoLive,
            Map<UUID, Long> casinoOwed) {

        /**
         * This is a MapCodec, so these keys sit flat in the same compound as Data's keys rather
         * than under a nested key.
         */
        static final MapCodec<Extra> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT
                        .optionalFieldOf("turn_step", -1)
                        .forGetter(Extra::turnStep),
                Codec.INT
                        .optionalFieldOf("turn_target", 0)
                        .forGetter(Extra::turnTarget),
                GlobalPos.CODEC
                        .listOf()
                        .optionalFieldOf("wheel_blocks", List.of())
                        .forGetter(Extra::wheelBlocks),
                AgesCodecs.STRING_SET
                        .optionalFieldOf("server_events", Set.of())
                        .forGetter(Extra::serverEvents),
                MarketSquare.CODEC
                        .optionalFieldOf("market")
                        .forGetter(Extra::market),
                AgesCodecs.UUID_LONG_MAP
                        .optionalFieldOf("casino_live", Map.of())
                        .forGetter(Extra::casinoLive),
                AgesCodecs.UUID_LONG_MAP
                        .optionalFieldOf("casino_owed", Map.of())
                        .forGetter(Extra::casinoOwed))
                .apply(i, Extra::new));
    }

    /**
     * There is no data-fixer type, so the stored tag is read as it is.
     */
    public static final Factory<AgesState> FACTORY = new Factory<>(AgesState::new, AgesState::load, null);

    // ---- access ----

    public static AgesState get(MinecraftServer server) {
        // The state lives on the overworld only, so one instance serves the whole server.
        AgesState s = server.overworld()
                .getDataStorage()
                .computeIfAbsent(FACTORY, NAME);
        // A zero open time also follows a load that failed, or a tag without age_opened_at. Either
        // one gets stamped now and marked dirty.
        if (s.ageOpenedAt == 0L) {
            // A brand new world: the first age opens now.
            s.ageOpenedAt = System.currentTimeMillis();
            s.setDirty();
        }
        return s;
    }

    // ---- load (always returns a usable state) ----

    private static AgesState load(CompoundTag tag, HolderLookup.Provider provider) {
        // When the codec yields nothing, the error is logged and this default state is returned
        // instead of throwing.
        AgesState s = new AgesState();
        Data.CODEC
                .parse(NbtOps.INSTANCE, tag.get("ages"))
                .resultOrPartial(err -> Ages.LOG.error("ages_state failed to load, starting fresh: {}", err))
                .ifPresent(s::apply);
        return s;
    }

    /**
     * Decoded collections can be immutable (the Set.of() and Map.of() defaults), so they are
     * copied into this object's own mutable fields. Inner sets and maps are copied too, so
     * credit() and the snapshots can add to them. The final fields keep their identity.
     */
    private void apply(Data d) {
        // Only the age is clamped; the turn step and target are taken as stored.
        currentAge = clampAge(d.currentAge());
        ageOpenedAt = d.ageOpenedAt();
        openPreviews.clear();
        openPreviews.addAll(d.openPreviews());
        capstoneCredit.clear();
        d.capstoneCredit()
                .forEach((k, v) -> capstoneCredit.put(k, new LinkedHashSet<>(v)));
        vote = d.vote();
        wheel = d.wheel();
        counters.clear();
        counters.putAll(d.counters());
        statSnapshots.clear();
        d.statSnapshots()
                .forEach((k, v) -> statSnapshots.put(k, new LinkedHashMap<>(v)));
        firedTriggers.clear();
        firedTriggers.addAll(d.firedTriggers());
        placedLetters.clear();
        placedLetters.addAll(d.placedLetters());
        lastSeen.clear();
        lastSeen.putAll(d.lastSeen());
        observers.clear();
        observers.addAll(d.observers());
        turnInProgressStep = d.extra()
                .turnStep();
        turnInProgressTarget = d.extra()
                .turnTarget();
        wheelBlocks.clear();
        wheelBlocks.addAll(d.extra()
                .wheelBlocks());
        serverEvents.clear();
        serverEvents.addAll(d.extra()
                .serverEvents());
        market = d.extra()
                .market();
        casinoLive.clear();
        casinoLive.putAll(d.extra()
                .casinoLive());
        casinoOwed.clear();
        casinoOwed.putAll(d.extra()
                .casinoOwed());
    }

    /**
     * Most collections are passed live, which is enough because save encodes them at once.
     * wheelBlocks has to become a List to fit the Extra type.
     */
    private Data toData() {
        return new Data(
                currentAge,
                ageOpenedAt,
                openPreviews,
                capstoneCredit,
                vote,
                wheel,
                counters,
                statSnapshots,
                firedTriggers,
                placedLetters,
                lastSeen,
                observers,
                new Extra(
                        turnInProgressStep,
                        turnInProgressTarget,
                        List.copyOf(wheelBlocks),
                        serverEvents,
                        market,
                        Map.copyOf(casinoLive),
                        Map.copyOf(casinoOwed)));
    }

    // ---- save (fails loudly) ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // A failed encode throws, unlike load, which falls back to defaults.
        Tag encoded = Data.CODEC
                .encodeStart(NbtOps.INSTANCE, toData())
                .getOrThrow(err -> new IllegalStateException("ages_state failed to save: " + err));
        tag.put("ages", encoded);
        return tag;
    }

    // ---- value helpers (each mutation marks the state dirty) ----

    /** Clamps an age into MIN_AGE..MAX_AGE. */
    public static int clampAge(int age) {
        // For example, 0 becomes 1 and 9 becomes 4.
        return Math.max(MIN_AGE, Math.min(MAX_AGE, age));
    }

    /** Open a new age. Previews close, the vote and wheel reset keeping their history; capstone credit stays. */
    public void setAge(int age, long now) {
        // The age is clamped, so setAge(5, now) opens age 4. Capstone credit is left untouched.
        this.currentAge = clampAge(age);
        this.ageOpenedAt = now;
        this.openPreviews.clear();
        // Only the vote history is carried into the new vote; every other vote field resets.
        this.vote = new VoteState(
                VoteState.Status.NONE,
                VoteState.Reason.NONE,
                0L,
                0L,
                Set.of(),
                Set.of(),
                Set.of(),
                this.vote.history(),
                0L);
        // The window time and history are kept from the previous wheel state.
        this.wheel = new WheelState(
                this.wheel.windowOpensAt(),
                false,
                0,
                this.wheel.history());
        setDirty();
    }

    public boolean openPreview(String tierId) {
        // The state is marked dirty only when the set actually changed. The return value tells the
        // caller whether it did.
        boolean added = this.openPreviews.add(tierId);
        if (added) setDirty();
        return added;
    }

    public boolean closePreview(String tierId) {
        boolean removed = this.openPreviews.remove(tierId);
        if (removed) setDirty();
        return removed;
    }

    public Set<UUID> credited(int age) {
        // This stores an empty set for the age as a side effect, without marking the state dirty,
        // and returns the live set. Adding to that set directly also skips setDirty, which is why
        // credit() is used for changes. summary() calls this for the current age.
        return this.capstoneCredit.computeIfAbsent(age, k -> new LinkedHashSet<>());
    }

    public boolean credit(int age, UUID player) {
        boolean added = credited(age).add(player);
        if (added) setDirty();
        return added;
    }

    public void touch(UUID player, long now) {
        // The state is marked dirty even when the time is unchanged.
        this.lastSeen.put(player, now);
        setDirty();
    }

    public long counter(String key) {
        // A missing key reads as 0 and is not stored.
        return this.counters.getOrDefault(key, 0L);
    }

    public void setCounter(String key, long value) {
        this.counters.put(key, value);
        setDirty();
    }

    public void setVote(VoteState v) {
        this.vote = v;
        setDirty();
    }

    public void setWheel(WheelState w) {
        this.wheel = w;
        setDirty();
    }

    /** A short summary of the state for status output. */
    public Map<String, Object> summary() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("current_age", currentAge);
        m.put("age_opened_at", ageOpenedAt);
        m.put("open_previews", List.copyOf(openPreviews));
        // The status is written in lower case, matching the enum form used on disk.
        m.put("vote", vote.status()
                .name()
                .toLowerCase(Locale.ROOT));
        m.put("credited_current_age", credited(currentAge).size());
        m.put("observers", observers.size());
        return m;
    }
}
