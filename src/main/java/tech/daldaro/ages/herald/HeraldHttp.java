package tech.daldaro.ages.herald;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

import tech.daldaro.ages.Ages;
import tech.daldaro.ages.config.AgesConfig;
import tech.daldaro.ages.log.EventLog;

/**
 * The HTTP side of the Herald: one background thread POSTs each envelope as JSON to
 * {@code herald.url} with {@code Authorization: Bearer <token>} (the token is the value of the
 * environment variable named by {@code herald.token_env}). A failed send is retried with
 * backoff until the envelope is {@code retry_max_days} old, then dropped; on its first failure
 * the envelope's text goes to {@code fallback_webhook} when one is set. What is still unsent at
 * stop waits in the world's {@code ages/herald-outbox.jsonl} for the next start.
 */
public final class HeraldHttp {
    /**
     * One sender per JVM. start and stop are synchronized on it.
     */
    private static final HeraldHttp INSTANCE = new HeraldHttp();
    private static final long FIRST_BACKOFF_MS = 5_000L;
    /**
     * Backoff doubles from 5 s and is capped at 15 min.
     */
    private static final long MAX_BACKOFF_MS = 15 * 60_000L;

    /** One queued envelope and its retry bookkeeping. */
    private static final class Pending {
        final JsonObject envelope;
        final long createdAt;
        int attempts;
        long nextAt;

        Pending(JsonObject envelope) {
            this.envelope = envelope;
            // Age counts from the envelope's own time, not from queueing, so envelopes reloaded
            // from the outbox keep aging from their first post. A missing or bad time throws here,
            // and start skips that line.
            this.createdAt = Instant.parse(envelope.get("time").getAsString()).toEpochMilli();
        }
    }

    private final LinkedBlockingQueue<Pending> incoming = new LinkedBlockingQueue<>();
    /**
     * The loop in run iterates a snapshot of this copy-on-write list, so removing entries inside
     * it is allowed.
     */
    private final List<Pending> pending = new CopyOnWriteArrayList<>();
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private volatile boolean running;
    @Nullable
    private Thread thread;

    private HeraldHttp() {
    }

    public static HeraldHttp get() {
        return INSTANCE;
    }

    /** Queue one envelope; sent by the background thread once started. */
    public void enqueue(JsonObject envelope) {
        incoming.add(new Pending(envelope));
    }

    /** Start the sender in http mode, with what the last stop left unsent. Starting twice does nothing. */
    public synchronized void start() {
        // Same mode test as Herald.post. In file or off mode the outbox file is neither read nor
        // removed.
        if (running || !AgesConfig.HERALD_MODE.get().trim().equalsIgnoreCase("http")) return;
        Path file = outbox();
        try {
            if (file != null && Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    try {
                        enqueue(JsonParser.parseString(line).getAsJsonObject());
                    } catch (RuntimeException e) {
                        Ages.LOG.warn("[herald] skipped a damaged outbox line: {}", e.toString());
                    }
                }
                // Deleted only after every line is queued. If reading fails, the file stays for
                // the next start. stop rewrites the whole file, so lines that were requeued are
                // not doubled.
                Files.delete(file);
            }
        } catch (IOException | RuntimeException e) {
            Ages.LOG.warn("[herald] could not read the outbox {}: {}", file, e.toString());
        }
        // Set before the thread starts so its first loop check passes.
        running = true;
        thread = new Thread(this::run, "ages-herald");
        // Daemon, so a sender that never stops cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Stop the sender once a send in flight is done; what is unsent goes to the outbox file. */
    public synchronized void stop() {
        if (!running) return;
        running = false;
        try {
            // The loop notices running=false within about a second of polling, plus at most one
            // send in flight (5 s connect, 10 s request). The wait is bounded at 30 s.
            thread.join(30_000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        // Envelopes queued after the loop's last poll join the rest before writing.
        incoming.drainTo(pending);
        Path file = outbox();
        try {
            if (file != null && !pending.isEmpty()) {
                // One JSON object per line, the form start reads back.
                Files.write(file, pending.stream().map(p -> p.envelope.toString()).toList());
            }
        } catch (IOException e) {
            Ages.LOG.warn("[herald] could not keep {} unsent envelopes: {}", pending.size(), e.toString());
        }
        // Cleared so a later start in this JVM does not send again what the file now holds.
        pending.clear();
    }

    @Nullable
    private static Path outbox() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Null when no server is running. Then nothing is read or written.
        return server == null ? null : EventLog.dir(server).resolve("herald-outbox.jsonl");
    }

    private void run() {
        while (running) {
            try {
                // The 1 s poll bounds how long the loop waits, so due retries and a stop are seen
                // even with no new envelopes.
                Pending fresh = incoming.poll(1_000L, TimeUnit.MILLISECONDS);
                if (fresh != null) pending.add(fresh);
            } catch (InterruptedException e) {
                break;
            }
            incoming.drainTo(pending);
            // Days to milliseconds: 7 days is 604,800,000 ms.
            long maxAge = AgesConfig.HERALD_RETRY_MAX_DAYS.get() * 86_400_000L;
            for (Pending p : pending) {
                // Read per envelope, since each send before it can take up to about 15 s.
                long now = System.currentTimeMillis();
                if (now - p.createdAt > maxAge) {
                    pending.remove(p);
                    Ages.LOG.warn("[herald] dropped {} after {} attempts", p.envelope.get("id"), p.attempts);
                } else if (p.nextAt <= now && running) {
                    if (post(AgesConfig.HERALD_URL.get().trim(), p.envelope, true)) {
                        pending.remove(p);
                    } else {
                        // The fallback fires only on the first failure, not on each retry.
                        // attempts counts failures.
                        if (p.attempts++ == 0) fallback(p);
                        // Attempt 1 waits 5 s, 2 waits 10 s, 8 waits 640 s, and 9 on gives
                        // 1,280,000 ms, which is capped to 900,000. The shift is capped at 20 so
                        // it cannot overflow.
                        p.nextAt = now + Math.min(MAX_BACKOFF_MS, FIRST_BACKOFF_MS << Math.min(20, p.attempts - 1));
                    }
                }
            }
        }
    }

    /** Post {"content": text} to the fallback webhook, if one is set. */
    private void fallback(Pending p) {
        String hook = AgesConfig.HERALD_FALLBACK_WEBHOOK.get().trim();
        if (hook.isEmpty()) return;
        JsonObject body = new JsonObject();
        // Only the text goes to the webhook, under "content". The webhook's answer is ignored and
        // never retried.
        body.add("content", p.envelope.get("text"));
        post(hook, body, false);
    }

    /** POST {@code body} as JSON; true on a 2xx answer. */
    private boolean post(String url, JsonObject body, boolean withToken) {
        // An empty URL counts as a failure, so envelopes back off and age out rather than vanish
        // at once.
        if (url.isEmpty()) return false;
        try {
            HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
            String token = System.getenv(AgesConfig.HERALD_TOKEN_ENV.get());
            // The bearer token goes only to the Herald URL, never to the fallback webhook. An
            // unset variable sends no Authorization header.
            if (withToken && token != null) req.header("Authorization", "Bearer " + token);
            int status = client.send(req.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
            // Only 2xx succeeds. HttpClient does not follow redirects by default, so a 3xx counts
            // as a failure and is retried.
            if (status / 100 == 2) return true;
            Ages.LOG.warn("[herald] {} answered {}", url, status);
        } catch (IOException | IllegalArgumentException e) {
            Ages.LOG.warn("[herald] post to {} failed: {}", url, e.toString());
        } catch (InterruptedException e) {
            // The flag is restored so the loop's next poll throws and run ends.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
