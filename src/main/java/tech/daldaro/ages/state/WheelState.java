/*
 * Holds the server-wide wheel state and its list of past spins as immutable records. Missing
 * top-level keys decode to the values in NONE.
 */
package tech.daldaro.ages.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * Server-wide wheel state: the wheel window, the spin counter for the current
 * Age, and the spin history.
 */
public record WheelState(
    long windowOpensAt,
    boolean windowOpen,
    int spinsThisAge,
    List<SpinRecord> history) {

  /**
   * by is empty when no player is recorded for the spin. revealed keeps the list order as written.
   */
  public record SpinRecord(long at, Optional<UUID> by, List<String> revealed) {

    /**
     * The UUID is written in its string form. at and revealed are required, so an entry missing
     * either key fails to decode.
     */
    public static final Codec<SpinRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.LONG.fieldOf("at").forGetter(SpinRecord::at),
        UUIDUtil.STRING_CODEC.optionalFieldOf("by")
            .forGetter(SpinRecord::by),
        Codec.STRING.listOf().fieldOf("revealed").forGetter(SpinRecord::revealed)
    ).apply(i, SpinRecord::new));
  }

  /**
   * Has the same values the codec uses when every key is absent.
   */
  public static final WheelState NONE =
      new WheelState(0L, false, 0, List.of());

  /**
   * All four keys are optional, so an empty or older file still decodes.
   */
  public static final Codec<WheelState> CODEC = RecordCodecBuilder.create(i -> i.group(
      Codec.LONG.optionalFieldOf("window_opens_at", 0L).forGetter(WheelState::windowOpensAt),
      Codec.BOOL.optionalFieldOf("window_open", false).forGetter(WheelState::windowOpen),
      Codec.INT.optionalFieldOf("spins_this_age", 0).forGetter(WheelState::spinsThisAge),
      SpinRecord.CODEC.listOf().optionalFieldOf("history", List.of()).forGetter(WheelState::history)
  ).apply(i, WheelState::new));
}
