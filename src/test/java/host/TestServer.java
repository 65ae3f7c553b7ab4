package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** A game in a temp folder, driven through the host's console as the main drives it. */
public final class TestServer implements AutoCloseable {
    public final Path dir;
    public final Path world;
    private final String client;
    private final String[] without;
    private Function<String, List<String>> console;

    /** {@code toml}: the config file's text; the Herald writes only its file unless it names a [herald] table. */
    public TestServer(String toml) throws Exception {
        this(toml, null);
    }

    /** {@code client}: the local player's name, as {@code --client NAME} (an integrated server), or null; {@code without}: as {@code --without}. */
    public TestServer(String toml, String client, String... without) throws Exception {
        this.client = client;
        this.without = without;
        dir = Files.createTempDirectory("ages-test");
        world = dir.resolve("world");
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/daldaro-common.toml"),
                (toml.contains("[herald]") ? "" : "[herald]\nmode = \"file\"\n") + toml);
        start();
    }

    public void start() throws Exception {
        // Boots on the same dir and world, so whatever the last run saved is loaded again.
        console = Main.boot(dir, world, client, without);
    }

    /** Runs the lines; returns everything they printed. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(console.apply(line));
        return out;
    }

    public void restart() throws Exception {
        // Goes through stop, so shutdown saving runs. Calling start alone skips it and acts as a
        // crash.
        run("stop");
        start();
    }

    /** A file under the world folder, or "" when it is not there. */
    public String read(String path) {
        try {
            Path p = world.resolve(path);
            // A missing file reads as "", so contains checks on it simply fail.
            return Files.exists(p) ? Files.readString(p) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void write(String path, String text) throws IOException {
        Path p = world.resolve(path);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
    }

    public static boolean saw(List<String> out, String fragment) {
        return out.stream().anyMatch(l -> l.contains(fragment));
    }

    @Override
    public void close() {
        // Stops the server so each test's world is shut down.
        run("stop");
    }
}
