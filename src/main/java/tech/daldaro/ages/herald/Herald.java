package tech.daldaro.ages.herald;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.log.EventLog;

/**
 * The Herald outbox. Every post becomes one envelope:
 * {@code {id, server, type, text, data, where, time}}. The envelope is always appended to the
 * world's {@code ages/herald-<month>.jsonl}; in {@code http} mode it is also queued for
 * {@link HeraldHttp}; {@code file} and {@code off} stop at the file.
 */
public final class Herald {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Herald() {
    }

    public static void post(MinecraftServer server, String type, String text, Map<String, ?> data) {
        post(server, type, text, data, null);
    }

    /** {@code where}: where it happened (x, y, z, dim), or null. */
    public static void post(MinecraftServer server, String type, String text, Map<String, ?> data,
                            @Nullable Map<String, ?> where) {
        JsonObject envelope = envelope(type, text, data, where);
        // The file line is written before any queueing, so every mode keeps a record even if the
        // HTTP side never sends.
        EventLog.herald(server, envelope);
        // Trimmed and lower-cased, so " HTTP " counts as http. Any other value, file and off
        // included, stops after the file.
        String mode = AgesConfig.HERALD_MODE.get().trim().toLowerCase(Locale.ROOT);
        if (mode.equals("http")) {
            HeraldHttp.get().enqueue(envelope);
        }
    }

    /** One envelope, stamped now with a fresh id. */
    public static JsonObject envelope(String type, String text, Map<String, ?> data,
                                      @Nullable Map<String, ?> where) {
        JsonObject o = new JsonObject();
        o.addProperty("id", UUID.randomUUID().toString());
        o.addProperty("server", AgesConfig.HERALD_SERVER_NAME.get());
        o.addProperty("type", type);
        o.addProperty("text", text);
        o.add("data", toJson(data));
        // A missing location becomes an explicit JSON null, so every envelope carries the where
        // key.
        o.add("where", where == null ? JsonNull.INSTANCE : toJson(where));
        // ISO-8601 instant. HeraldHttp.Pending parses this back with Instant.parse to age the
        // envelope, so the format must stay parseable.
        o.addProperty("time", Instant.now().toString());
        return o;
    }

    private static JsonObject toJson(Map<String, ?> map) {
        JsonObject o = new JsonObject();
        // Each value goes through Gson's default mapping. A null value becomes JSON null, and a
        // duplicate key would replace the earlier one.
        for (Map.Entry<String, ?> e : map.entrySet()) {
            o.add(e.getKey(), GSON.toJsonTree(e.getValue()));
        }
        return o;
    }
}
