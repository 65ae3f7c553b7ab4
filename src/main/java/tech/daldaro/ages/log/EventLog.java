package tech.daldaro.ages.log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import tech.daldaro.ages.Ages;

/**
 * Append-only JSON-lines logs in the world's {@code ages/} directory, plus the
 * atomic {@code state.json} snapshot. One file per stream per UTC month:
 *
 * <ul>
 *   <li>{@code events-<YYYY-MM>.jsonl} — typed game events ({@link #event})</li>
 *   <li>{@code herald-<YYYY-MM>.jsonl} — the herald outbox envelopes</li>
 * </ul>
 *
 * Write failures are logged as warnings, never thrown.
 */
public final class EventLog {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final LevelResource DIR = new LevelResource("ages");

    private EventLog() {
    }

    /**
     * Resolves to the ages folder inside the world directory. It may not exist yet, so every
     * writer creates it first.
     */
    public static Path dir(MinecraftServer server) {
        return server.getWorldPath(DIR);
    }

    /** Append one typed event line: {@code {ts, type, data}}. */
    public static void event(MinecraftServer server, String type, Map<String, ?> data) {
        // Each value is converted through Gson reflection, and a null value becomes JSON null.
        JsonObject o = new JsonObject();
        for (Map.Entry<String, ?> e : data.entrySet()) {
            o.add(e.getKey(), GSON.toJsonTree(e.getValue()));
        }
        event(server, type, o);
    }

    public static void event(MinecraftServer server, String type, JsonObject data) {
        JsonObject line = new JsonObject();
        // ISO-8601 instant in UTC, taken when the line is written.
        line.addProperty("ts", Instant.now().toString());
        line.addProperty("type", type);
        line.add("data", data);
        append(server, "events", line);
    }

    /** Append one herald outbox envelope verbatim. */
    public static void herald(MinecraftServer server, JsonElement envelope) {
        append(server, "herald", envelope);
    }

    /** Atomically replace {@code state.json} (write temp, rename). */
    public static void writeSnapshot(MinecraftServer server, JsonElement snapshot) {
        try {
            Path d = dir(server);
            Files.createDirectories(d);
            Path tmp = d.resolve("state.json.tmp");
            Files.writeString(tmp, GSON.toJson(snapshot), StandardCharsets.UTF_8);
            // Readers see either the old or the new state.json, never a partial one. If the file
            // system cannot move atomically, the move throws and the old snapshot stays.
            Files.move(tmp, d.resolve("state.json"), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Ages.LOG.warn("could not write state.json: {}", e.toString());
        }
    }

    /**
     * Synchronized so that lines from concurrent callers never interleave. The month is read on
     * every call, so lines written after a UTC month change go to the new file.
     */
    private static synchronized void append(MinecraftServer server, String stream, JsonElement line) {
        try {
            Path d = dir(server);
            Files.createDirectories(d);
            String month = YearMonth.now(ZoneOffset.UTC).toString();
            Path file = d.resolve(stream + "-" + month + ".jsonl");
            Files.writeString(file, GSON.toJson(line) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            Ages.LOG.warn("could not append to {} log: {}", stream, e.toString());
        }
    }
}
