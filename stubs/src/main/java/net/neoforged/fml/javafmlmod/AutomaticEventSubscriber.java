// Stand-in for FML's net.neoforged.fml.javafmlmod.AutomaticEventSubscriber (finds @EventBusSubscriber classes and registers their handlers).
package net.neoforged.fml.javafmlmod;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class AutomaticEventSubscriber {
    private static final String DESC = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";

    public record Found(String className, String modid) {}

    // Reads class bytes from a folder or jar without loading them (mixin classes must never be loaded).
    public static List<Found> scan(Path codeSource) {
        List<Found> found = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(codeSource) ? null : FileSystems.newFileSystem(codeSource);
                Stream<Path> files = Files.walk(jar == null ? codeSource : jar.getPath("/"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(p)) {
                    Found f = read(new ClassReader(in));
                    if (f != null) found.add(f);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static Found read(ClassReader reader) {
        String[] modid = {null};
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!DESC.equals(descriptor)) return null;
                // An annotation without modid is recorded with an empty id, so it joins only a
                // container whose id is empty; FML instead gives it the id of the mod the class
                // belongs to.
                modid[0] = "";
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) modid[0] = (String) value;
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return modid[0] == null ? null : new Found(reader.getClassName().replace('/', '.'), modid[0]);
    }

    public static List<Class<?>> inject(ModContainer container, List<Found> scanned, ClassLoader loader) {
        List<Class<?>> done = new ArrayList<>();
        for (Found f : scanned) {
            if (!f.modid().equals(container.getModId())) continue;
            try {
                Class<?> clazz = Class.forName(f.className(), true, loader);
                register(clazz, container);
                done.add(clazz);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Failed to load " + f.className(), e);
            }
        }
        return done;
    }

    // IModBusEvent handlers go on the mod bus, the rest on NeoForge.EVENT_BUS.
    public static void register(Class<?> clazz, ModContainer container) {
        for (Method m : clazz.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must be static with one Event parameter");
            }
            Class<?> type = m.getParameterTypes()[0];
            add(IModBusEvent.class.isAssignableFrom(type) ? container.getEventBus() : NeoForge.EVENT_BUS, sub, type.asSubclass(Event.class), m);
        }
    }

    private static <T extends Event> void add(IEventBus bus, SubscribeEvent sub, Class<T> type, Method m) {
        m.setAccessible(true);
        bus.addListener(sub.priority(), sub.receiveCanceled(), type, event -> {
            try {
                m.invoke(null, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new IllegalStateException(e.getCause());
            }
        });
    }
}
