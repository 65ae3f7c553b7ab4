package tech.daldaro.ages.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.log.EventLog;
import tech.daldaro.ages.net.StateSyncPayload;
import tech.daldaro.ages.state.AgesState;
import tech.daldaro.ages.tiers.AgeDef;
import tech.daldaro.ages.tiers.Gate;
import tech.daldaro.ages.tiers.Tier;
import tech.daldaro.ages.tiers.TierIndex;
import tech.daldaro.ages.tiers.TierTables;

/**
 * Read-side access to the server-authoritative ages state.
 *
 * <p>A server-side check reads {@link #index()}, {@link #age} and {@link #view}.
 */
public final class AgesServer {
  private AgesServer() {}

  /**
   * A one-line progress summary, carried in the snapshot (when enabled in the config)
   * and in the state file.
   */
  public static volatile String progressLine = "";

  public static AgesState state(MinecraftServer server) {
    return AgesState.get(server);
  }

  public static TierTables tables() {
    return TierTables.SERVER;
  }

  /** Read on every call; never cache. */
  public static TierIndex<Item> index() {
    return TierTables.SERVER.index();
  }

  public static Gate.View view(MinecraftServer server) {
    AgesState s = state(server);
    // Copied so a later preview change cannot alter a view already handed out.
    return new Gate.View(s.currentAge, Set.copyOf(s.openPreviews));
  }

  public static AgeDef age(MinecraftServer server) {
    return tables().age(state(server).currentAge);
  }

  /** A full snapshot for clients. */
  public static StateSyncPayload.Snapshot snapshot(MinecraftServer server) {
    AgesState s = state(server);
    Map<Integer, String> names = new LinkedHashMap<>();
    // One name per age, MIN_AGE to MAX_AGE inclusive.
    for (int n = AgesState.MIN_AGE; n <= AgesState.MAX_AGE; n++) names.put(n, tables().age(n).name());
    List<Tier> tiers = List.copyOf(tables().index().tiers().values());
    // The config switch decides whether the progress line rides the snapshot.
    String line = AgesConfig.HUD_PROGRESS_LINE.get() ? progressLine : "";
    // The version field lets a client detect a snapshot layout it does not expect.
    return new StateSyncPayload.Snapshot(StateSyncPayload.Snapshot.VERSION, s.currentAge, s.ageOpenedAt,
        Set.copyOf(s.openPreviews), tiers, names, line);
  }

  /**
   * Write the state snapshot file: current age, open previews, vote status, credited count,
   * progress line, tables, market square and the players online.
   */
  public static void writeStateFile(MinecraftServer server) {
    AgesState s = state(server);
    JsonObject o = new JsonObject();
    o.addProperty("current_age", s.currentAge);
    o.addProperty("age_name", tables().age(s.currentAge).name());
    o.addProperty("age_opened_at", s.ageOpenedAt);
    JsonArray previews = new JsonArray();
    s.openPreviews.forEach(previews::add);
    o.add("open_previews", previews);
    o.addProperty("vote", s.vote.status().name().toLowerCase(Locale.ROOT));
    // Counts only the players credited in the current age.
    o.addProperty("credited", s.credited(s.currentAge).size());
    o.addProperty("progress", progressLine);
    // The machine-readable half of the tables.
    o.add("tables", tables().describe(view(server)));
    // The market square, once it has been marked.
    s.market.ifPresent(m -> o.add("market", new Gson().toJsonTree(m.describe())));
    JsonArray online = new JsonArray();
    for (ServerPlayer p : server.getPlayerList().getPlayers()) online.add(p.getGameProfile().getName());
    o.add("online", online);
    // An ISO-8601 UTC instant.
    o.addProperty("written_at", Instant.now().toString());
    EventLog.writeSnapshot(server, o);
  }
}
