// Stand-in for the mod loader's transforming class loader: game, stand-ins and mods load child-first through Mixin.
package host;

import java.io.IOException;
import java.io.InputStream;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class Loader extends ClassLoader {
    static { registerAsParallelCapable(); }
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
            "com.google.", "org.slf4j.", "org.apache.", "com.electronwill.", "io.netty.", "it.unimi.", "org.jetbrains.", "net.jodah."};
    static volatile Loader current;
    private static IMixinTransformer transformer;

    Loader(ClassLoader parent) {
        super("ages-game", parent);
        current = this;
    }

    static byte[] raw(String name) {
        try (InputStream in = Loader.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    boolean loaded(String name) { return findLoadedClass(name) != null; }

    // Created on the first class load, not while Mixin starts (that would lock its phase).
    private static synchronized IMixinTransformer transformer() {
        if (transformer == null) transformer = MixinService.factory.createTransformer();
        return transformer;
    }

    private static boolean parentFirst(String name) {
        if (name.startsWith("host.") && name.indexOf('.', 5) < 0) return true;
        for (String p : PARENT_FIRST) if (name.startsWith(p)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] b = raw(name);
                b = b == null ? transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name) : transformer().transformClassBytes(name, name, b);
                if (b == null) throw new ClassNotFoundException(name);
                c = defineClass(name, b, 0, b.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
