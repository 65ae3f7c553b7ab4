/*
 * Starts a small HTTP receiver on the loopback before each test and points the herald config at
 * it, with the receiver under /ages and a fallback webhook under /webhook. The handler records
 * every request as a Hit and can be switched to fail the receiver path. await polls those hits
 * until enough arrive. Tests compare the ids posted with the ids stored in the month's herald file
 * and in the outbox, across a stop and a start.
 */
package tech.daldaro.ages;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import host.TestServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Herald outbox through a receiver (and fallback webhook) on the loopback. */
class HeraldTest {
    /**
     * One request as the receiver saw it: path, returned status, Authorization header and body
     * text.
     */
    record Hit(String path, int status, String auth, String body) {}

    /**
     * Filled from the HTTP handler's thread, hence the copy-on-write list; down is read on that
     * thread too, hence volatile.
     */
    final List<Hit> hits = new CopyOnWriteArrayList<>();
    volatile boolean down;
    HttpServer http;

    @BeforeEach
    void receiver() throws Exception {
        // Port 0 takes a free port on the loopback, and server() reads it back for the config.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            // While down, only the receiver path fails with 503; /webhook always answers 200.
            int status = down && !path.equals("/webhook") ? 503 : 200;
            hits.add(new Hit(path, status, x.getRequestHeaders().getFirst("Authorization"), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // A length of -1 sends no response body.
            x.sendResponseHeaders(status, -1);
            x.close();
        });
        http.start();
    }

    @AfterEach
    void stop() {
        http.stop(0);
    }

    TestServer server(String mode) throws Exception {
        String at = "http://127.0.0.1:" + http.getAddress().getPort();
        // token_env names PATH, so the expected bearer token is whatever PATH holds in the test's
        // environment.
        return new TestServer("[herald]\nmode = \"" + mode + "\"\nurl = \"" + at + "/ages\"\ntoken_env = \"PATH\"\nfallback_webhook = \"" + at + "/webhook\"\n");
    }

    List<Hit> await(String path, int status, int n) throws InterruptedException {
        // Polls every 100 ms for up to 15 seconds until n hits with this path and status arrive;
        // on timeout the test fails and lists every hit so far.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            List<Hit> got = hits.stream().filter(h -> h.path.equals(path) && h.status == status).toList();
            if (got.size() >= n) return got;
        }
        return fail(path + " " + status + " x" + n + " never came; got " + hits);
    }

    /**
     * Reads the id of each JSON line, so sent and stored envelopes compare by id and by order.
     */
    static List<String> ids(String jsonl) {
        return jsonl.lines().map(l -> JsonParser.parseString(l).getAsJsonObject().get("id").getAsString()).toList();
    }

    @Test
    void httpPostsEveryFileEnvelopeWithTheToken() throws Exception {
        try (TestServer s = server("http")) {
            s.run("join Alex", "ages event grant 1 feast");
            List<Hit> got = await("/ages", 200, 2);
            String file = s.read("ages/herald-" + ServerStartTest.MONTH + ".jsonl");
            assertEquals(ids(file), ids(String.join("\n", got.stream().map(Hit::body).toList())));
            assertTrue(file.contains("\"type\":\"player_joined\"") && file.contains("\"type\":\"event_granted\""), file);
            got.forEach(h -> assertEquals("Bearer " + System.getenv("PATH"), h.auth));
        }
    }

    @Test
    void failedEnvelopeGoesToFallbackOnceAndArrivesWhenTheReceiverIsBack() throws Exception {
        down = true;
        try (TestServer s = server("http")) {
            s.run("join Alex");
            assertEquals("{\"content\":\"Alex has joined in Age I: The Hearth.\"}", await("/webhook", 200, 1).get(0).body);
            await("/ages", 503, 1);
            down = false;
            Hit late = await("/ages", 200, 1).get(0);
            assertEquals(ids(s.read("ages/herald-" + ServerStartTest.MONTH + ".jsonl")), ids(late.body));
            // There is exactly one fallback post, although the envelope failed and was retried.
            assertEquals(1, hits.stream().filter(h -> h.path.equals("/webhook")).count());
        }
    }

    @Test
    void unsentAtStopIsSentAfterTheNextStartUnlessOlderThanRetryMaxDays() throws Exception {
        down = true;
        try (TestServer s = server("http")) {
            s.run("join Alex", "ages event grant 1 feast", "stop");
            down = false;
            String old = "{\"id\":\"old\",\"text\":\"old\",\"time\":\"2020-01-01T00:00:00Z\"}\n";
            // Prepends an envelope with an old time and a truncated line to the real outbox, so
            // the restart must drop both and send only the two real envelopes.
            s.write("ages/herald-outbox.jsonl", old + "{\"id\":\n" + s.read("ages/herald-outbox.jsonl"));
            s.start();
            assertEquals("", s.read("ages/herald-outbox.jsonl"), "read once, a damaged line skipped");
            List<Hit> got = await("/ages", 200, 2);
            assertEquals(ids(s.read("ages/herald-" + ServerStartTest.MONTH + ".jsonl")), ids(String.join("\n", got.stream().map(Hit::body).toList())));
        }
    }

    @Test
    void offModeOnlyWritesTheFile() throws Exception {
        try (TestServer s = server("off")) {
            s.run("join Alex");
            // Gives any send time to happen before the hits are checked, which is done after the
            // server is closed.
            Thread.sleep(2_500);
            assertTrue(s.read("ages/herald-" + ServerStartTest.MONTH + ".jsonl").contains("Alex has joined"));
        }
        assertEquals(List.of(), hits);
    }
}
