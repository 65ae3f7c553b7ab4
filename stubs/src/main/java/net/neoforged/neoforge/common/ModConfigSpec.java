// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (typed config values backed by a TOML file via night-config).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    @Override
    public synchronized void load(Path path) {
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        CommentedFileConfig cfg = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder().sync().build();
        if (Files.exists(path)) cfg.load();
        for (ConfigValue<?> v : values) v.load(cfg);
        sectionComments.forEach(cfg::setComment);
        cfg.save();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.addAll(Arrays.asList(name.split("\\.")));
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        // Takes the pending comment (plus a range line) and registers the value under the current section.
        private <V extends ConfigValue<?>> V add(String name, String extra, BiFunction<List<String>, String, V> make) {
            List<String> p = new ArrayList<>(path);
            p.addAll(Arrays.asList(name.split("\\.")));
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            V value = make.apply(List.copyOf(p), c);
            values.add(value);
            return value;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(name, null, (p, c) -> new ConfigValue<>(p, c, defaultValue, o -> type.isInstance(o) ? (T) o : null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, null, (p, c) -> new BooleanValue(p, c, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, "Range: " + min + " ~ " + max, (p, c) -> new IntValue(p, c, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, "Range: " + min + " ~ " + max, (p, c) -> new DoubleValue(p, c, defaultValue, min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(name, null, (p, c) -> new ConfigValue<List<? extends T>>(p, c, List.copyOf(defaultValue),
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator) ? List.copyOf((List<? extends T>) list) : null));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values, sectionComments); }
    }

    // One value: the file's value once loaded and valid, the default otherwise.
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Function<Object, T> reader;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        @Override
        public T get() {
            // Before load has run, this returns the default value, whereas NeoForge's
            // ConfigValue.get throws an IllegalStateException if its config is not loaded yet.
            T v = value;
            return v != null ? v : defaultValue;
        }

        void load(CommentedFileConfig cfg) {
            Object raw = cfg.get(path);
            T read = raw == null ? null : reader.apply(raw);
            value = read != null ? read : defaultValue;
            cfg.set(path, value instanceof List<?> l ? new ArrayList<>(l) : value);
            if (comment != null) cfg.setComment(path, comment);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, o -> o instanceof Number n && (n instanceof Integer || n instanceof Long)
                    && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
