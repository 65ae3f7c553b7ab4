// Stand-in for KubeJS's script loading: plugins from kubejs.plugins.txt, bindings and event groups, .js files run on Rhino.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.event.*;
import dev.latvian.mods.kubejs.plugin.*;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import org.mozilla.javascript.*;
import org.slf4j.*;

public final class ScriptManager {
    private static final Logger LOG = LoggerFactory.getLogger("KubeJS");
    private static final Map<ScriptType, ScriptManager> MANAGERS = new EnumMap<>(ScriptType.class);
    public final ScriptType type;
    private final Path dir;
    private final ClassFilter filter = new ClassFilter();
    private final EventGroupRegistry groups = new EventGroupRegistry();
    private final ContextFactory factory = new ContextFactory() {
        @Override protected boolean hasFeature(Context cx, int feature) {
            return feature == Context.FEATURE_ENABLE_JAVA_MAP_ACCESS || super.hasFeature(cx, feature);
        }

        @Override protected void onContextCreated(Context cx) {
            super.onContextCreated(cx);
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setClassShutter(filter::isVisible);
        }
    };

    private ScriptManager(ScriptType type, Path dir) {
        this.type = type;
        this.dir = dir;
    }

    public static synchronized ScriptManager load(ScriptType type, Path dir) {
        ScriptManager old = MANAGERS.remove(type);
        if (old != null) for (EventGroup g : old.groups.groups) for (EventHandler h : g.handlers()) h.clearListeners(old);
        ScriptManager m = new ScriptManager(type, dir);
        MANAGERS.put(type, m);
        m.run();
        return m;
    }

    private void run() {
        List<KubeJSPlugin> plugins = plugins();
        BindingRegistry bindings = new BindingRegistry(type);
        for (KubeJSPlugin p : plugins) {
            p.registerClasses(filter);
            p.registerEvents(groups);
            p.registerBindings(bindings);
        }
        Context cx = factory.enterContext();
        try {
            ScriptableObject top = cx.initStandardObjects();
            bindings.bindings().forEach((name, value) -> ScriptableObject.putProperty(top, name, Context.javaToJS(value, top)));
            ScriptableObject.putProperty(top, "console", Context.javaToJS(new Console(type), top));
            for (EventGroup g : groups.groups) {
                Scriptable obj = cx.newObject(top);
                for (EventHandler h : g.handlers()) {
                    if (h.scriptType != type) continue;
                    BaseFunction listen = new BaseFunction() {
                        @Override public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                            // Any arguments before the callback are ignored here, whereas KubeJS
                            // reads a leading argument as the event target for handlers that take
                            // one and fires the listener only for that target.
                            if (args.length == 0 || !(args[args.length - 1] instanceof Function fn)) throw ScriptRuntime.typeError(h + " needs a callback");
                            h.listen(ScriptManager.this, fn, top);
                            return Undefined.instance;
                        }
                    };
                    ScriptRuntime.setFunctionProtoAndParent(listen, cx, top);
                    ScriptableObject.putProperty(obj, h.name, listen);
                }
                ScriptableObject.putProperty(top, g.name(), obj);
            }
            int loaded = 0;
            for (Path file : files()) {
                String name = dir.relativize(file).toString().replace('\\', '/');
                try {
                    cx.evaluateString(top, Files.readString(file), name, 1, null);
                    loaded++;
                } catch (IOException | RuntimeException e) {
                    LOG.error("[{}] {} failed: {}", type.name, name, e.getMessage());
                }
            }
            LOG.info("[{}] loaded {} script(s) from {}", type.name, loaded, dir);
        } finally {
            Context.exit();
        }
    }

    private List<Path> files() {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // KubeJS orders scripts by a priority header comment before the file name; this stub
            // sorts by path alone and ignores such headers.
            return s.filter(p -> p.toString().endsWith(".js") && Files.isRegularFile(p)).sorted().toList();
        } catch (IOException e) {
            LOG.error("[{}] cannot list {}: {}", type.name, dir, e.getMessage());
            return List.of();
        }
    }

    public void call(EventHandler handler, Function fn, Scriptable scope, Object event) {
        Context cx = factory.enterContext();
        try {
            fn.call(cx, scope, scope, new Object[]{Context.javaToJS(event, scope)});
        } catch (RuntimeException e) {
            LOG.error("[{}] {} listener failed: {}", type.name, handler, e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /** Every class named in a kubejs.plugins.txt on the classpath. */
    public static List<KubeJSPlugin> plugins() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ScriptManager.class.getClassLoader();
        List<KubeJSPlugin> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("kubejs.plugins.txt"))) {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    // KubeJS reads each plugin line only up to a # and treats further
                    // space-separated words as mod ids that must be loaded; this stub takes the
                    // whole stripped line as the class name, so such a line fails to load.
                    for (String line : r.lines().map(String::strip).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList()) {
                        try {
                            out.add((KubeJSPlugin) Class.forName(line, true, loader).getDeclaredConstructor().newInstance());
                        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                            LOG.error("cannot load KubeJS plugin {}: {}", line, e.toString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            LOG.error("cannot read kubejs.plugins.txt: {}", e.getMessage());
        }
        return out;
    }

    public record Console(ScriptType type) {
        /**
         * Only log exists on this console; KubeJS's console also has info, warn and error, so
         * scripts calling those fail here.
         */
        public void log(Object... parts) { LOG.info("[{}] {}", type.name, join(parts)); }

        private static String join(Object[] parts) { return String.join(" ", Arrays.stream(parts).map(Context::toString).toList()); }
    }
}
