/*
 * Keeps one player's saved progress as an immutable record that the Mojang codec below reads and
 * writes. Each with/without method builds a new record and leaves the receiver unchanged. The
 * methods that change a collection copy it into a LinkedHashMap or LinkedHashSet, edit the copy
 * and pass it to the constructor, so insertion order is kept across updates. A saved file missing
 * any key reads back with that field's empty or zero value, the same values EMPTY holds.
 */
package tech.daldaro.ages.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import tech.daldaro.ages.warzone.ExtractionSession;

/**
 * One player's persisted state: the Age they joined, their grants, counters,
 * fired one-shot triggers, held advancements, the stages mirror, login/logout
 * timestamps, boss/event/warzone credit and the current extraction session.
 */
public record PlayerData(
    int joinedAge,
    Map<ResourceLocation, Grant> grants,
    Map<String, Long> counters,
    Set<String> firedTriggers,
    Set<ResourceLocation> heldAdvancements,
    Set<String> stagesMirror,
    long lastLogin,
    long lastLogout,
    Set<String> bossCredit,
    // Event credit keys held by the player.
    Set<String> eventCredit,
    // The in-flight extraction session, or empty.
    Optional<ExtractionSession> extraction,
    // Credit keys recovered in the warzone.
    Set<String> warzoneCredit) {

  /**
   * Starting value for a player with no saved data. Its collections come from Map.of and Set.of
   * and cannot be changed in place, so updates must go through the withers, which copy before
   * editing.
   */
  public static final PlayerData EMPTY =
      new PlayerData(0, Map.of(), Map.of(), Set.of(), Set.of(), Set.of(), 0L, 0L, Set.of(), Set.of(),
          Optional.empty(), Set.of());

  /**
   * Every field is read with optionalFieldOf, so partial files still decode. The snake_case keys
   * are the stored format, and renaming one makes existing files lose that field silently.
   * extraction alone has no default value: an absent key gives Optional.empty.
   */
  public static final Codec<PlayerData> CODEC = RecordCodecBuilder.create(i -> i.group(
      Codec.INT.optionalFieldOf("joined_age", 0).forGetter(PlayerData::joinedAge),
      // Vanilla idiom: a map codec keys by ResourceLocation's string form.
      Codec.unboundedMap(ResourceLocation.CODEC, Grant.CODEC)
          .optionalFieldOf("grants", Map.of()).forGetter(PlayerData::grants),
      AgesCodecs.STRING_LONG_MAP.optionalFieldOf("counters", Map.of()).forGetter(PlayerData::counters),
      AgesCodecs.STRING_SET.optionalFieldOf("fired_triggers", Set.of()).forGetter(PlayerData::firedTriggers),
      AgesCodecs.RL_SET.optionalFieldOf("held_advancements", Set.of())
          .forGetter(PlayerData::heldAdvancements),
      AgesCodecs.STRING_SET.optionalFieldOf("stages_mirror", Set.of())
          .forGetter(PlayerData::stagesMirror),
      Codec.LONG.optionalFieldOf("last_login", 0L).forGetter(PlayerData::lastLogin),
      Codec.LONG.optionalFieldOf("last_logout", 0L).forGetter(PlayerData::lastLogout),
      // A file without the key reads as the empty set.
      AgesCodecs.STRING_SET.optionalFieldOf("boss_credit", Set.of())
          .forGetter(PlayerData::bossCredit),
      // Same as boss_credit above: a missing key reads as the empty set.
      AgesCodecs.STRING_SET.optionalFieldOf("event_credit", Set.of())
          .forGetter(PlayerData::eventCredit),
      // Absent key = no session.
      ExtractionSession.CODEC.optionalFieldOf("extraction").forGetter(PlayerData::extraction),
      // Same as event_credit/boss_credit: a missing key reads as the empty set.
      AgesCodecs.STRING_SET.optionalFieldOf("warzone_credit", Set.of())
          .forGetter(PlayerData::warzoneCredit)
  ).apply(i, PlayerData::new));

  /** Whether the player holds this grant id. */
  public boolean hasGrant(ResourceLocation itemId) {
    // Checks only that the id is a key. The Grant value stored for it is never inspected here.
    return grants.containsKey(itemId);
  }

  /** A counter's current value, 0 when never set. */
  public long counter(String key) {
    // An unset key and a key explicitly set to 0 return the same result.
    return counters.getOrDefault(key, 0L);
  }

  // Immutable "wither" updaters.

  public PlayerData withJoinedAge(int age) {
    return new PlayerData(age, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  public PlayerData withGrant(ResourceLocation itemId, Grant grant) {
    // Copying keeps EMPTY's immutable map and the receiver's map untouched. put replaces any Grant
    // already stored under the same id.
    var next = new LinkedHashMap<>(grants);
    next.put(itemId, grant);
    return new PlayerData(joinedAge, next, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  public PlayerData withoutGrant(ResourceLocation itemId) {
    var next = new LinkedHashMap<>(grants);
    // Removing an id that is not present still returns a new record with equal contents.
    next.remove(itemId);
    return new PlayerData(joinedAge, next, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  public PlayerData withCounter(String key, long value) {
    var next = new LinkedHashMap<>(counters);
    // Overwrites rather than adds: with counter x at 3, withCounter(x, 5) leaves x at 5, not 8.
    next.put(key, value);
    return new PlayerData(joinedAge, grants, next, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  public PlayerData withFiredTrigger(String id) {
    var next = new LinkedHashSet<>(firedTriggers);
    // Set semantics make repeat firing harmless, so adding the same id twice leaves one entry.
    next.add(id);
    return new PlayerData(joinedAge, grants, counters, next, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  public PlayerData withHeldAdvancements(Set<ResourceLocation> held) {
    // Replaces the whole held set instead of merging into it. The copy keeps later changes to the
    // caller's set out of this record.
    return new PlayerData(joinedAge, grants, counters, firedTriggers, new LinkedHashSet<>(held),
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  public PlayerData withStagesMirror(Set<String> stages) {
    // Same whole-set replacement as withHeldAdvancements, applied to the stages mirror.
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        new LinkedHashSet<>(stages), lastLogin, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  /** Records a boss-kill credit. */
  public PlayerData withBossCredit(String key) {
    var next = new LinkedHashSet<>(bossCredit);
    // Adding a key already present leaves the set unchanged.
    next.add(key);
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, next, eventCredit, extraction, warzoneCredit);
  }

  /** Records an event credit. */
  public PlayerData withEvent(String key) {
    var next = new LinkedHashSet<>(eventCredit);
    next.add(key);
    // Only the event set changes; boss and warzone credit stay separate sets.
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, next, extraction, warzoneCredit);
  }

  /** Removes an event credit. */
  public PlayerData withoutEvent(String key) {
    var next = new LinkedHashSet<>(eventCredit);
    // Removing a key that is absent is a no-op on the copy.
    next.remove(key);
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, next, extraction, warzoneCredit);
  }

  /** Replaces the extraction session (empty closes it). */
  public PlayerData withExtraction(Optional<ExtractionSession> session) {
    // Unlike the other collection updaters this takes the whole Optional, so Optional.empty()
    // clears the session.
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, session, warzoneCredit);
  }

  /** Records a warzone recovery credit. */
  public PlayerData withWarzoneCredit(String key) {
    var next = new LinkedHashSet<>(warzoneCredit);
    next.add(key);
    // Warzone credit is kept apart from boss and event credit; a key here does not appear in those
    // sets.
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, lastLogout, bossCredit, eventCredit, extraction, next);
  }

  public PlayerData withLogin(long at) {
    // Stores the given timestamp as is, with no check against lastLogout.
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, at, lastLogout, bossCredit, eventCredit, extraction, warzoneCredit);
  }

  public PlayerData withLogout(long at) {
    // Only lastLogout changes; lastLogin keeps its earlier value.
    return new PlayerData(joinedAge, grants, counters, firedTriggers, heldAdvancements,
        stagesMirror, lastLogin, at, bossCredit, eventCredit, extraction, warzoneCredit);
  }
}
