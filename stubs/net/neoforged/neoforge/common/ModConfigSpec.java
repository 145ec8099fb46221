// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public boolean isLoaded() { return loaded; }

    // Reads the TOML file: a missing or invalid value is reset to its default, and the file is (re)written
    // with every value and its comment when it was missing or anything was reset.
    public void load(Path file) {
        try {
            boolean changed = !Files.exists(file);
            CommentedConfig config = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
            if (!changed) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    config = new TomlParser().parse(reader);
                }
            }
            for (ConfigValue<?> value : values) {
                changed |= !value.load(config.get(value.path));
                config.set(value.path, value.value);
                if (value.comment != null) config.setComment(value.path, value.comment);
            }
            if (changed) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(config, writer);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        // Translation keys and restart flags only matter to a config screen, which is not rebuilt.
        public Builder translation(String key) { return this; }

        public Builder worldRestart() { return this; }

        public BooleanValue define(String path, boolean defaultValue) { return define(split(path), defaultValue); }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            return add(new BooleanValue(), path, () -> defaultValue, Boolean.class::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(), split(path), () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator, Class<?> clazz) {
            return add(new ConfigValue<>(), path, defaultSupplier, value -> clazz.isInstance(value) && validator.test(value));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return defineInRange(split(path), defaultValue, min, max); }

        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            range(min, max);
            return add(new IntValue(), path, () -> defaultValue, value -> (value instanceof Integer || value instanceof Long)
                    && ((Number) value).longValue() >= min && ((Number) value).longValue() <= max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return defineInRange(split(path), defaultValue, min, max); }

        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            range(min, max);
            return add(new DoubleValue(), path, () -> defaultValue, value -> value instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private void range(Object min, Object max) { comment = (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max; }

        private <T, V extends ConfigValue<T>> V add(V value, List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            value.path = path;
            value.defaultSupplier = defaultSupplier;
            value.validator = validator;
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
    }

    public static class ConfigValue<T> {
        List<String> path;
        Supplier<T> defaultSupplier;
        Predicate<Object> validator;
        String comment;
        T value;

        // Takes the file's value if valid, else the default; false when it had to reset.
        boolean load(Object raw) {
            boolean valid = raw != null && validator.test(raw);
            value = valid ? convert(raw) : getDefault();
            return valid;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        public T get() {
            if (value == null) throw new IllegalStateException("Config value " + path + " read before its config was loaded");
            return value;
        }

        public T getDefault() { return defaultSupplier.get(); }

        /**
         * Only the in-memory value changes in this stub; NeoForge also writes it into the loaded
         * config, where a later save persists it.
         */
        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
        Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
