/*
 * Holds the single server-wide vote as an immutable record with status and reason enums,
 * timestamps, three UUID sets and a list of finished votes. Missing keys decode to NONE, zero or
 * empty. History entries are stricter and need every key present.
 */
package tech.daldaro.ages.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Server-wide vote state: the active set snapshotted at window open, the
 * yes/no split, the result history, and the failed-vote retry gate.
 */
public record VoteState(
    Status status,
    Reason reason,
    long openedAt,
    long closesAt,
    Set<UUID> activeSnapshot,
    Set<UUID> yes,
    Set<UUID> no,
    List<VoteRecord> history,
    // Failed-vote retry gate.
    long nextRetryAt) {

  /**
   * NONE means no vote has run. OPEN is the only state that isOpen treats as live.
   */
  public enum Status { NONE, OPEN, PASSED, FAILED }

  /** Why a vote was opened. */
  public enum Reason { NONE, THRESHOLD, CEILING, ADMIN }

  /** One closed vote, as retained in the history. */
  public record VoteRecord(
      int age, Reason reason, long openedAt, long closedAt,
      Status result, int yes, int no, int active) {

    /**
     * Unlike the outer state, every field here uses fieldOf, so a history entry missing any key
     * fails to decode. Its counts are plain integers rather than UUID sets.
     */
    public static final Codec<VoteRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.INT.fieldOf("age").forGetter(VoteRecord::age),
        AgesCodecs.enumOf(Reason.class).fieldOf("reason").forGetter(VoteRecord::reason),
        Codec.LONG.fieldOf("opened_at").forGetter(VoteRecord::openedAt),
        Codec.LONG.fieldOf("closed_at").forGetter(VoteRecord::closedAt),
        AgesCodecs.enumOf(Status.class).fieldOf("result").forGetter(VoteRecord::result),
        Codec.INT.fieldOf("yes").forGetter(VoteRecord::yes),
        Codec.INT.fieldOf("no").forGetter(VoteRecord::no),
        Codec.INT.fieldOf("active").forGetter(VoteRecord::active)
    ).apply(i, VoteRecord::new));
  }

  /**
   * Matches every codec default, so a file with no keys decodes to the same values.
   */
  public static final VoteState NONE =
      new VoteState(Status.NONE, Reason.NONE, 0L, 0L, Set.of(), Set.of(), Set.of(), List.of(), 0L);

  /**
   * The status component is stored under the key state, not status.
   */
  public static final Codec<VoteState> CODEC = RecordCodecBuilder.create(i -> i.group(
      AgesCodecs.enumOf(Status.class).optionalFieldOf("state", Status.NONE)
          .forGetter(VoteState::status),
      AgesCodecs.enumOf(Reason.class).optionalFieldOf("reason", Reason.NONE)
          .forGetter(VoteState::reason),
      Codec.LONG.optionalFieldOf("opened_at", 0L).forGetter(VoteState::openedAt),
      Codec.LONG.optionalFieldOf("closes_at", 0L).forGetter(VoteState::closesAt),
      AgesCodecs.UUID_SET.optionalFieldOf("active_snapshot", Set.of())
          .forGetter(VoteState::activeSnapshot),
      AgesCodecs.UUID_SET.optionalFieldOf("yes", Set.of()).forGetter(VoteState::yes),
      AgesCodecs.UUID_SET.optionalFieldOf("no", Set.of()).forGetter(VoteState::no),
      VoteRecord.CODEC.listOf().optionalFieldOf("history", List.of()).forGetter(VoteState::history),
      Codec.LONG.optionalFieldOf("next_retry_at", 0L).forGetter(VoteState::nextRetryAt)
  ).apply(i, VoteState::new));

  /**
   * PASSED and FAILED both count as closed, as does NONE.
   */
  public boolean isOpen() {
    return status == Status.OPEN;
  }
}
