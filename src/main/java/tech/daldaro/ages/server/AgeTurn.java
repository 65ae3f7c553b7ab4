package tech.daldaro.ages.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.ascension.ActivePlayers;
import tech.daldaro.ages.ascension.Ascension;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.herald.Herald;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.net.AgesNetwork;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.tiers.AgeDef;

/**
 * The one seam that moves the age and the resource reload together.
 *
 * <p>A turn is: write the new age into {@link AgesState}, let listeners run, reload
 * resources if configured, then run the listeners' after-reload step, sync clients,
 * write the state file, announce and post the event.
 */
public final class AgeTurn {
  private AgeTurn() {}

  /**
   * Every hook defaults to a no-op. A listener that throws is logged by safely and skipped, so the
   * turn and the other listeners still run.
   */
  public interface Listener {
    /** Before the reload. */
    default void beforeReload(MinecraftServer server, int fromAge, int toAge) {}
    /** After the reload. */
    default void afterReload(MinecraftServer server, int fromAge, int toAge) {}
    /** Previews changed without an age turn. */
    default void previewsChanged(MinecraftServer server) {}
  }

  /**
   * Not synchronized. Listeners run in the order they were added.
   */
  private static final List<Listener> LISTENERS = new ArrayList<>();
  public static void addListener(Listener l) { LISTENERS.add(l); }

  /**
   * Set the age, reload, propagate. Returns the reload future.
   * {@code source} is logged.
   */
  public static CompletableFuture<Void> setAge(MinecraftServer server, int target,
                                               String source, String by) {
    var state = AgesServer.state(server);
    int from = state.currentAge;
    // The target is clamped, so from can equal to. Such a turn still reloads, syncs and writes the
    // state file, but skips the announcement and the herald post.
    int to = AgesState.clampAge(target);
    long now = System.currentTimeMillis();
    // Whole days, rounded down, e.g. 1.9 days gives 1. An ageOpenedAt of zero or less counts as 0
    // days.
    long daysInPrevious = state.ageOpenedAt > 0 ? (now - state.ageOpenedAt) / 86_400_000L : 0;
    // Taken before setAge, so the names are those credited in the age being left.
    var creditedNames = ActivePlayers.names(server, state.credited(from));
    // Captured now from the last vote in the history. It stays an empty map when no vote has been
    // held.
    var voteSummary = new LinkedHashMap<String, Object>();
    if (!state.vote.history().isEmpty()) {
      var last = state.vote.history().get(state.vote.history().size() - 1);
      voteSummary.put("reason", last.reason().name().toLowerCase(Locale.ROOT));
      voteSummary.put("result", last.result().name().toLowerCase(Locale.ROOT));
      voteSummary.put("yes", last.yes());
      voteSummary.put("no", last.no());
      voteSummary.put("active", last.active());
    }

    // Each phase's marker is written before its effects. A crash therefore leaves the step that
    // had not yet run, along with the target.
    step(state, 1, to);
    state.setAge(to, now);
    EventLog.event(server, "age_set",
        Map.of("from", from, "to", to, "source", source, "by", by,
               "days_in_previous_age", daysInPrevious));
    Ages.LOG.info("age {} -> {} ({}, by {})", from, to, source, by);
    step(state, 2, to);

    // Listeners run before any reload.
    for (Listener l : LISTENERS) safely(() -> l.beforeReload(server, from, to));
    step(state, 4, to);

    // With reloads off, the future is already complete. The continuation is still queued on the
    // server executor.
    CompletableFuture<Void> reload = AgesConfig.RELOAD_ON_AGE_SET.get()
        ? reloadResources(server)
        : CompletableFuture.completedFuture(null);

    // Runs on the server thread after the reload. An exception here fails the returned future and
    // leaves the step markers set.
    return reload.thenRunAsync(() -> {
      step(state, 5, to);
      for (Listener l : LISTENERS) safely(() -> l.afterReload(server, from, to));
      // Clients learn the new state before the announcement.
      AgesNetwork.sendStateToAll(server);
      AgesServer.writeStateFile(server);
      step(state, 7, to);

      AgeDef def = AgesServer.tables().age(to);
      if (to != from) announce(server, def);
      step(state, 8, to);
      if (to != from) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("age", to);
        data.put("name", def.name());
        data.put("title", def.title());
        data.put("previous_age", from);
        data.put("days_in_previous_age", daysInPrevious);
        data.put("source", source);
        data.put("vote", voteSummary);
        data.put("capstone_credit", creditedNames);
        Herald.post(server, "age_turned",
            def.title() + " has begun after " + daysInPrevious + " days.", data);
      }
      // Reached only when every earlier phase finished. Step -1 with target 0 means no turn is in
      // progress.
      state.turnInProgressStep = -1;
      state.turnInProgressTarget = 0;
      state.setDirty();

      // A new turn, a fresh scan.
      Ascension.reset();
      Ascension.recompute(server, false);
      EventLog.event(server, "age_turn_complete",
          Map.of("age", to, "name", def.name(), "source", source));
    }, server);
  }

  /** Record how far a turn got — before the phase's effects, so a crash between two
   *  phases names the phase that had not yet run. */
  private static void step(AgesState state, int step, int target) {
    state.turnInProgressStep = step;
    state.turnInProgressTarget = target;
    state.setDirty();
  }

  /** Open or close one preview. */
  public static CompletableFuture<Void> setPreview(MinecraftServer server, String tierId,
                                                   boolean open, String door, String by) {
    return setPreviews(server, List.of(tierId), open, door, by);
  }

  /** Open several previews at once. */
  public static CompletableFuture<Void> setPreviews(MinecraftServer server, List<String> tierIds,
                                                   String door, String by) {
    return setPreviews(server, tierIds, true, door, by);
  }

  /** Open or close the doors together — one reload for the whole batch. */
  public static CompletableFuture<Void> setPreviews(MinecraftServer server, List<String> tierIds,
                                                   boolean open, String door, String by) {
    // openPreview and closePreview report true only for a real change. Duplicates and ids already
    // in the wanted state are dropped here.
    var state = AgesServer.state(server);
    var changed = new ArrayList<String>();
    for (String tierId : tierIds) {
      if (open ? state.openPreview(tierId) : state.closePreview(tierId)) changed.add(tierId);
    }
    // Nothing changed: no log, no post, no reload and no sync.
    if (changed.isEmpty()) return CompletableFuture.completedFuture(null);

    for (String tierId : changed) {
      EventLog.event(server, open ? "tier_unlocked" : "tier_closed",
          Map.of("tier", tierId, "door", door, "by", by));
      if (open) {
        // Falls back to the tier id when the tables have no such tier.
        String name = AgesServer.tables().tiers().stream()
            .filter(t -> t.id().equals(tierId)).map(t -> t.name()).findFirst().orElse(tierId);
        Herald.post(server, "tier_unlocked",
            name + " is open early, by " + door + ".",
            Map.of("tier", tierId, "name", name, "door", door, "by", by));
      }
    }
    // Shares the age-turn reload switch. A whole batch costs at most one reload.
    CompletableFuture<Void> reload = AgesConfig.RELOAD_ON_AGE_SET.get()
        ? reloadResources(server)
        : CompletableFuture.completedFuture(null);
    return reload.thenRunAsync(() -> {
      // Called once per batch, not once per tier.
      for (Listener l : LISTENERS) safely(() -> l.previewsChanged(server));
      AgesNetwork.sendStateToAll(server);
      AgesServer.writeStateFile(server);
    }, server);
  }

  /** Re-read the selected datapacks. Failures are logged, not thrown. */
  public static CompletableFuture<Void> reloadResources(MinecraftServer server) {
    // exceptionally turns a failed reload into a normal completion. Callers' continuations, sync
    // and state file included, still run after a failure.
    return server.reloadResources(server.getPackRepository().getSelectedIds())
        .exceptionally(t -> {
          Ages.LOG.error("datapack reload after age change failed", t); return null;
        });
  }

  /** A big title and a sound for everyone, plus a chat line. */
  private static void announce(MinecraftServer server, AgeDef def) {
    Component title = Component.literal(def.title());
    Component sub = Component.translatable("ages.turn.subtitle");
    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
      // Ticks at 20 per second: 0.5 s fade in, 4 s on screen, 1 s fade out. Timing and subtitle go
      // out before the title text that shows them.
      p.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 20));
      p.connection.send(new ClientboundSetSubtitleTextPacket(sub));
      p.connection.send(new ClientboundSetTitleTextPacket(title));
      p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
          SoundSource.MASTER, 1f, 1f);
    }
    server.getPlayerList().broadcastSystemMessage(
        Component.translatable("ages.turn.chat", def.title()), false);
  }

  private static void safely(Runnable r) {
    // Catches Exception only. An Error still propagates.
    try { r.run(); }
    catch (Exception e) { Ages.LOG.error("age turn listener failed", e); }
  }
}
