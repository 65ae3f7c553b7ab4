// Stand-in for the NeoForge server launcher: boots Mixin, loads the game and the mods through a transforming loader, reads the console.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Main {
    private static boolean mixinStarted;

    private Main() {}

    // java -cp target/classes:target/lib/* host.Main [--world DIR] [--client NAME] [--without MOD,MOD]
    public static void main(String[] args) throws Exception {
        Path world = Path.of("world");
        String client = null;
        String[] without = {};
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--world")) world = Path.of(args[i + 1]);
            if (args[i].equals("--client")) client = args[i + 1];
            if (args[i].equals("--without")) without = args[i + 1].split(",");
        }
        Function<String, List<String>> console = boot(Path.of("").toAbsolutePath(), world, client, without);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Lines starting with # are skipped here, whereas the game's server console would pass
            // them on as commands.
            if (line.isBlank() || line.strip().startsWith("#")) continue;
            console.apply(line);
            if (line.strip().equals("stop")) return;
        }
        console.apply("stop");
    }

    // Starts one game in a fresh loader (fresh game and mod statics), leaving the mods named in without out; the function runs one console line and returns the lines it printed.
    @SuppressWarnings("unchecked")
    public static synchronized Function<String, List<String>> boot(Path gameDir, Path worldDir, String clientName, String... without) throws Exception {
        List<String> modIds = new ArrayList<>();
        List<String> configs = new ArrayList<>(List.of("charta.mixins.json"));
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                Config toml = new TomlParser().parse(r);
                for (Config m : toml.<List<Config>>getOrElse("mods", List.of())) modIds.add(m.get("modId"));
                for (Config m : toml.<List<Config>>getOrElse("mixins", List.of())) configs.add(m.get("config"));
            }
        }
        // Mixin is set up only on the first boot in this JVM. Later boots reuse its side and
        // configs, so a client boot after a server boot still runs with the server side and the
        // first boot's mixin configs.
        if (!mixinStarted) {
            System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(clientName == null ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
            configs.forEach(Mixins::addConfiguration);
            Method phase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            phase.setAccessible(true);
            phase.invoke(null, MixinEnvironment.Phase.INIT);
            phase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            mixinStarted = true;
        }
        Loader loader = new Loader(Main.class.getClassLoader());
        Consumer<String> console = (Consumer<String>) inLoader(loader, () -> Class.forName("host.game.Launcher", true, loader)
                .getMethod("start", Path.class, Path.class, String.class, List.class, List.class).invoke(null, gameDir, worldDir, clientName, modIds, List.of(without)));
        return line -> {
            int from = Out.LINES.size();
            inLoader(loader, () -> {
                console.accept(line);
                return null;
            });
            synchronized (Out.LINES) {
                return List.copyOf(Out.LINES.subList(from, Out.LINES.size()));
            }
        };
    }

    // Runs with the game's loader as the context loader (packs, plugins and scripts are found through it).
    private static Object inLoader(Loader loader, Callable<Object> call) {
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            return call.call();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("the game failed to start", e.getCause());
        } catch (Exception e) {
            throw e instanceof RuntimeException r ? r : new IllegalStateException(e);
        } finally {
            Thread.currentThread().setContextClassLoader(old);
        }
    }
}
